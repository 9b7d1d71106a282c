package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the app engine's part for the modules: builds EntranceActivity, a UZWebView on it and the
 * module that a calls file names, calls jsmethod_&lt;method&gt; for each call in order and prints
 * one line a callback. Run: mvn -q test -Dtest=ModuleHost -Dcalls=examples/&lt;file&gt;.json
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

    /** A call is over at its last callback, or after this long with none. */
    static final long QUIET_MILLIS = 3000;

    /** One callback of a script call: success, error, or the value the method returned. */
    public static final class Answer {
        public final String kind;
        public final JSONObject ret;
        public final JSONObject err;
        public final boolean last;

        Answer(String kind, JSONObject ret, JSONObject err, boolean last) {
            this.kind = kind;
            this.ret = ret;
            this.err = err;
            this.last = last;
        }

        @Override
        public String toString() {
            return kind + " " + ret + ("error".equals(kind) ? " " + err : "");
        }
    }

    @Test
    public void run() throws Exception {
        JSONObject file = new JSONObject(new String(
                Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));
        // The named class must have a public constructor taking a UZWebView, as module() looks it
        // up.
        UZModule module = (UZModule) module(Class.forName(file.getString("module")));
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String method = call.getString("method");
            // A call with no params hands in null, which UZModuleContext turns into an empty
            // object.
            for (Answer answer : call(module, method, call.optJSONObject("params"), QUIET_MILLIS)) {
                System.out.println(method + " " + answer);
            }
        }
        // onClean is protected, so it is reached by reflection; it runs once, after the last call.
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        onClean.invoke(module);
    }

    /** The module built as the engine builds it: on a UZWebView on EntranceActivity. */
    public static <T> T module(Class<T> type) throws Exception {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        return type.getConstructor(UZWebView.class).newInstance(new UZWebView(activity));
    }

    /**
     * Calls jsmethod_&lt;method&gt; with the params and gives back its callbacks, waiting for
     * ones from other threads and the main looper until the last one or quietMillis with none.
     */
    public static List<Answer> call(Object module, String method, JSONObject params, long quietMillis) throws Exception {
        // Synchronized because modules may answer from their own threads while the loop below
        // reads.
        List<Answer> answers = Collections.synchronizedList(new ArrayList<>());
        UZModuleContext context = new UZModuleContext(params, (success, ret, err, last) ->
                answers.add(new Answer(success ? "success" : "error", ret, err, last)));
        Object result = module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        // A returned ModuleResult ends the call at once; callbacks already made stay ahead of it.
        if (result instanceof ModuleResult) {
            answers.add(new Answer("returned", new JSONObject(result.toString()), null, true));
            return answers;
        }
        int seen = 0;
        long quietSince = System.currentTimeMillis();
        do {
            // Runs what the module posted to the main looper, which Robolectric otherwise leaves
            // waiting.
            shadowOf(Looper.getMainLooper()).idle();
            // The quiet clock restarts only on a new answer, and only the newest answer is checked
            // for last.
            if (answers.size() != seen) {
                seen = answers.size();
                quietSince = System.currentTimeMillis();
                if (answers.get(seen - 1).last) {
                    break;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() - quietSince < quietMillis);
        // A copy, so answers still arriving from other threads leave the returned list as it is.
        return new ArrayList<>(answers);
    }
}
