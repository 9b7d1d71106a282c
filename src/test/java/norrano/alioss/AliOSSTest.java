package norrano.alioss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import example.ModuleHost;
import example.ModuleHost.Answer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fi.iki.elonen.NanoHTTPD;
import ossstub.OssStubServer;

/**
 * AliOSS on a UZWebView on the activity, against the replacement OSS server on a free
 * loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class AliOSSTest {

    private OssStubServer server;
    private String endpoint;
    private AliOSS oss;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port, which is read back with getListeningPort.
        // init must use this same key pair, or the server rejects the signatures, as
        // initErrorsAndAWrongSecret shows.
        server = new OssStubServer(0, Files.createTempDirectory("oss").toFile(), "testKeyId", "testKeySecret");
        // The flag true starts the server's threads as daemons, so they do not keep the JVM alive.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        endpoint = "http://127.0.0.1:" + server.getListeningPort();
        oss = ModuleHost.module(AliOSS.class);
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, so its port is released before the next test starts
        // another.
        server.stop();
    }

    private List<Answer> call(String method, String params) throws Exception {
        // Waits for 10 quiet seconds instead of the 3 that ModuleHost.run uses, because network
        // calls answer from other threads. params are written in lenient JSON, with unquoted keys
        // and single quotes, which org.json parses.
        return ModuleHost.call(oss, method, new JSONObject(params), 10000);
    }

    private Answer last(String method, String params) throws Exception {
        List<Answer> answers = call(method, params);
        // Most checks only need the final callback, such as the complete that follows progress
        // callbacks. This throws if the call gave no callback at all within the wait.
        return answers.get(answers.size() - 1);
    }

    private void init(String credentials) throws Exception {
        // Compares the whole Answer text, so both the success kind and the exact message JSON must
        // match. credentials is spliced in as more fields: a key pair, a signUrl or an stsUrl.
        assertEquals("success {\"msg\":\"初始化成功！\"}",
                last("init", "{endpoint: '" + endpoint + "', bucketName: 'demo', " + credentials + "}").toString());
    }

    private void initWithBucket() throws Exception {
        init("accessKeyId: 'testKeyId', accessKeySecret: 'testKeySecret'");
        // Creates 'demo', the bucket that init named. Object calls on a bucket that does not exist
        // fail, as the NoSuchBucket check in uploadErrors shows.
        assertEquals("success", last("createBucket", "{bucketName: 'demo'}").kind);
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(oss.makeRealPath("fs://" + name));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void upload(String name, String content) throws Exception {
        // Every upload goes through the same local file up.txt, overwritten each time; only the
        // object name changes between calls.
        file("up.txt", content.getBytes(StandardCharsets.UTF_8));
        assertEquals("complete", last("upload", "{file: 'fs://up.txt', name: '" + name + "'}").ret.getString("oper"));
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Checking for 200 first gives a clear failure instead of the IOException that
        // getInputStream throws on an error status.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The status of a request with no signature. */
    private int anonymous(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + path).openConnection();
        connection.setRequestMethod(method);
        // A PUT needs a body, so one byte is written. Unlike fetch, no response stream is read, so
        // an error status such as 403 is returned rather than thrown.
        if ("PUT".equals(method)) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(1);
        }
        return connection.getResponseCode();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // %02X gives two upper-case hex digits for each byte, for example 0x0a becomes 0A,
            // which is the form the tests expect the ETag in.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void initWithSignUrlSignsThroughTheServer() throws Exception {
        // Uses a signUrl instead of keys. Creating a bucket, uploading and calling exist show that
        // requests signed through the server's /sign path are accepted.
        init("signUrl: '" + endpoint + "/sign'");
        assertEquals("success", last("createBucket", "{bucketName: 'demo'}").kind);
        upload("signed.txt", "signed");
        assertTrue(last("exist", "{objectKey: 'signed.txt'}").ret.getBoolean("exist"));
    }

    @Test
    public void initWithStsUrlOverHttpAndFromLocalFile() throws Exception {
        init("stsUrl: '" + endpoint + "/sts'");
        assertEquals("success", last("createBucket", "{bucketName: 'demo'}").kind);
        upload("sts.txt", "sts");

        HttpURLConnection sts = (HttpURLConnection) new URL(endpoint + "/sts").openConnection();
        sts.setRequestMethod("POST");
        try (InputStream in = sts.getInputStream()) {
            file("sts.json", in.readAllBytes());
        }
        AliOSS other = ModuleHost.module(AliOSS.class);
        ModuleHost.call(other, "init", new JSONObject("{endpoint: '" + endpoint + "', bucketName: 'demo', stsUrl: 'fs://sts.json'}"), 10000);
        List<Answer> head = ModuleHost.call(other, "getHead", new JSONObject("{objectKey: 'sts.txt'}"), 10000);
        assertEquals(3, head.get(0).ret.getInt("contentLength"));
    }

    @Test
    public void initErrorsAndAWrongSecret() throws Exception {
        // The first three inputs each lack a required field (endpoint, accessKeySecret or
        // bucketName) and all give the same message. A signUrl with an ftp scheme gives a
        // different message.
        String missing = "error null {\"msg\":\"缺少必要参数！\"}";
        assertEquals(missing, last("init", "{bucketName: 'demo', accessKeyId: 'k', accessKeySecret: 's'}").toString());
        assertEquals(missing, last("init", "{endpoint: '" + endpoint + "', bucketName: 'demo', accessKeyId: 'k'}").toString());
        assertEquals(missing, last("init", "{endpoint: '" + endpoint + "', signUrl: 'http://127.0.0.1/sign'}").toString());
        assertEquals("error null {\"msg\":\"签名URL不合法！\"}",
                last("init", "{endpoint: '" + endpoint + "', bucketName: 'demo', signUrl: 'ftp://127.0.0.1/sign'}").toString());

        // init succeeds with a wrong secret. The mismatch only appears at createBucket, when the
        // server rejects the signature, and the module reports it as code 500 with the server's
        // message.
        init("accessKeyId: 'testKeyId', accessKeySecret: 'wrong'");
        Answer denied = last("createBucket", "{bucketName: 'demo'}");
        assertEquals(500, denied.err.getInt("code"));
        assertTrue(denied.err.getString("msg").contains("signature"));
    }

    @Test
    public void uploadReportsProgressThenCompleteWithTheFilesMd5() throws Exception {
        initWithBucket();
        byte[] bytes = "Hello from the app.".getBytes(StandardCharsets.UTF_8);
        file("hello.txt", bytes);
        // verify is 'crc' here and 'CRC' in uploadSync, so both spellings are covered.
        List<Answer> answers = call("upload", "{file: 'fs://hello.txt', name: 'docs/hello.txt', verify: 'crc'}");
        assertEquals("progress", answers.get(0).ret.getString("oper"));
        // The first callback is progress with last false, so ModuleHost keeps waiting for more.
        assertFalse(answers.get(0).last);
        Answer complete = answers.get(answers.size() - 1);
        assertEquals("complete", complete.ret.getString("oper"));
        // For this single-part upload, the ETag equals the content's MD5 in upper-case hex.
        assertEquals(md5(bytes), complete.ret.getString("ETag"));
        assertEquals(24, complete.ret.getString("requestId").length());

        JSONObject sync = last("uploadSync", "{file: 'fs://hello.txt', name: 'docs/sync.txt', verify: 'CRC'}").ret;
        // uploadSync reports code true and the same ETag.
        assertTrue(sync.getBoolean("code"));
        assertEquals(md5(bytes), sync.getString("ETag"));
    }

    @Test
    public void resumableUploadSendsPartsAndKeepsRecords() throws Exception {
        initWithBucket();
        // 300 KiB of seeded random bytes, so the content is the same on every run and big enough
        // to go up in more than one part.
        byte[] bytes = new byte[300 * 1024];
        new Random(7).nextBytes(bytes);
        file("big.bin", bytes);
        Answer complete = last("resumableUpload", "{file: 'fs://big.bin', name: 'big.bin', verify: 'CRC'}");
        assertEquals("complete", complete.ret.getString("oper"));
        assertTrue(new File(oss.makeRealPath("fs://oss_record")).isDirectory());

        last("getObject", "{objectKey: 'big.bin', saveAs: 'cache://big.bin'}");
        assertArrayEquals(bytes, Files.readAllBytes(new File(oss.makeRealPath("cache://big.bin")).toPath()));
        // A multipart ETag ends in -<part count>, so -2 shows the 300 KiB went up in two parts.
        assertTrue(last("getHead", "{objectKey: 'big.bin'}").ret.getString("ETag").endsWith("-2"));
    }

    @Test
    public void uploadErrors() throws Exception {
        initWithBucket();
        file("hello.txt", new byte[]{1});
        for (String method : new String[]{"upload", "resumableUpload"}) {
            // For both upload methods, an empty file or name gives code 412 and a missing file
            // gives 404. uploadSync instead answers through ret, with code false and a message.
            assertEquals(412, last(method, "{file: '', name: 'a'}").err.getInt("code"));
            assertEquals(412, last(method, "{file: 'fs://hello.txt', name: ''}").err.getInt("code"));
            assertEquals(404, last(method, "{file: 'fs://none.txt', name: 'a'}").err.getInt("code"));
        }
        assertEquals("{\"code\":false,\"msg\":\"文件不存在！\"}", last("uploadSync", "{file: 'fs://none.txt', name: 'a'}").ret.toString());
        assertEquals("{\"code\":false,\"msg\":\"参数设置不正确！\"}", last("uploadSync", "{file: 'fs://hello.txt'}").ret.toString());
        // A bucketName param overrides the bucket from init. With an unknown bucket, the server's
        // NoSuchBucket code comes back in ret.
        JSONObject noBucket = last("uploadSync", "{file: 'fs://hello.txt', name: 'a', bucketName: 'none'}").ret;
        assertEquals("NoSuchBucket", noBucket.getString("serverErrorCode"));
    }

    @Test
    public void getObjectSavesTheStoredBytes() throws Exception {
        initWithBucket();
        upload("docs/a.txt", "stored text");
        // The first callback is progress; the last one carries the saved path, length, type, ETag
        // and lastModified.
        List<Answer> answers = call("getObject", "{objectKey: 'docs/a.txt', saveAs: 'cache://a.txt'}");
        assertEquals("progress", answers.get(0).ret.getString("oper"));
        JSONObject complete = answers.get(answers.size() - 1).ret;
        assertEquals(oss.makeRealPath("cache://a.txt"), complete.getString("path"));
        assertEquals("stored text", new String(Files.readAllBytes(new File(complete.getString("path")).toPath()), StandardCharsets.UTF_8));
        // 'stored text' is 11 bytes in UTF-8.
        assertEquals(11, complete.getLong("contentLength"));
        assertEquals("text/plain", complete.getString("contentType"));
        assertEquals(md5("stored text".getBytes(StandardCharsets.UTF_8)), complete.getString("ETag"));
        // Checks the format only: a four-digit year, month and day separated by slashes, then
        // hours, minutes and seconds separated by colons.
        assertTrue(complete.getString("lastModified").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // With process set, the saved file holds the server's JSON answer, which echoes the
        // process value, instead of the object's bytes.
        JSONObject processed = last("getObject", "{objectKey: 'docs/a.txt', saveAs: 'cache://a.json', process: 'imm/tagimage'}").ret;
        assertEquals("imm/tagimage", new JSONObject(new String(Files.readAllBytes(
                new File(processed.getString("path")).toPath()), StandardCharsets.UTF_8)).getString("process"));

        // A missing key gives code 500 with the server's message at the end of msg. An empty
        // objectKey gives 412.
        Answer missing = last("getObject", "{objectKey: 'docs/none.txt', saveAs: 'cache://none.txt'}");
        assertEquals(500, missing.err.getInt("code"));
        assertTrue(missing.err.getString("msg").endsWith("ServiceException:The specified key does not exist."));
        assertEquals(412, last("getObject", "{objectKey: '', saveAs: 'cache://a.txt'}").err.getInt("code"));
    }

    @Test
    public void getHeadAndExist() throws Exception {
        initWithBucket();
        upload("docs/a.txt", "12345");
        JSONObject head = last("getHead", "{objectKey: 'docs/a.txt'}").ret;
        assertEquals(5, head.getInt("contentLength"));
        assertEquals(md5("12345".getBytes(StandardCharsets.UTF_8)), head.getString("ETag"));
        assertTrue(last("exist", "{objectKey: 'docs/a.txt'}").ret.getBoolean("exist"));
        assertFalse(last("exist", "{objectKey: 'docs/b.txt'}").ret.getBoolean("exist"));
        // exist answers false for a key that is absent, but 412 for an empty one.
        assertEquals(412, last("exist", "{objectKey: ''}").err.getInt("code"));
    }

    @Test
    public void createFolderRenameCopyAndDelete() throws Exception {
        initWithBucket();
        // A folder is an object whose key ends in '/', so exist finds it as 'a/'.
        assertEquals("success", last("createFolder", "{name: 'a'}").kind);
        assertTrue(last("exist", "{objectKey: 'a/'}").ret.getBoolean("exist"));

        upload("old.txt", "moved");
        // After rename, no object remains under the old name. Renaming it again fails with 500
        // because the source is gone.
        assertEquals("success", last("rename", "{name: 'old.txt', newName: 'a/new.txt'}").kind);
        assertFalse(last("exist", "{objectKey: 'old.txt'}").ret.getBoolean("exist"));
        assertEquals(5, last("getHead", "{objectKey: 'a/new.txt'}").ret.getInt("contentLength"));
        assertEquals(500, last("rename", "{name: 'old.txt', newName: 'b.txt'}").err.getInt("code"));

        last("createBucket", "{bucketName: 'other'}");
        // Copying to another bucket keeps the source, unlike rename.
        assertEquals("success", last("copy", "{objectKey: 'a/new.txt', toBucketName: 'other', toObjectKey: 'c.txt'}").kind);
        assertTrue(last("exist", "{objectKey: 'c.txt', bucketName: 'other'}").ret.getBoolean("exist"));
        assertTrue(last("exist", "{objectKey: 'a/new.txt'}").ret.getBoolean("exist"));

        // delete reports deleted true, and exist is false afterwards.
        assertTrue(last("delete", "{objectKey: 'a/new.txt'}").ret.getBoolean("deleted"));
        assertFalse(last("exist", "{objectKey: 'a/new.txt'}").ret.getBoolean("exist"));
    }

    @Test
    public void listObjectsByPrefixPagesAndFolders() throws Exception {
        initWithBucket();
        // Four keys under docs/, one of them in docs/sub/, plus one at the top level.
        for (String name : new String[]{"docs/1.txt", "docs/2.txt", "docs/3.txt", "docs/sub/4.txt", "top.txt"}) {
            upload(name, name);
        }
        JSONObject docs = last("listObjects", "{prefix: 'docs/'}").ret;
        // Without maxKeys, all four docs/ keys fit on one page, so no marker is given for a next
        // page.
        assertEquals(4, docs.getInt("length"));
        assertFalse(docs.has("marker"));

        JSONObject first = last("listObjects", "{prefix: 'docs/', maxKeys: 2}").ret;
        // maxKeys 2 cuts the list after docs/2.txt, which becomes the marker. Passing it back
        // returns the next keys, docs/3.txt and docs/sub/4.txt.
        assertEquals("docs/2.txt", first.getString("marker"));
        JSONObject second = last("listObjects", "{prefix: 'docs/', maxKeys: 2, marker: 'docs/2.txt'}").ret;
        assertEquals("docs/3.txt", second.getJSONArray("objects").getJSONObject(0).getString("key"));
        assertEquals("docs/sub/4.txt", second.getJSONArray("objects").getJSONObject(1).getString("key"));

        // With current true, only the level under the prefix is listed. docs/sub/ comes first as a
        // folder entry with isDir true, then the three files directly under docs/, four entries in
        // all.
        JSONArray current = last("listObjects", "{prefix: 'docs/', current: true}").ret.getJSONArray("objects");
        assertEquals("{\"key\":\"docs\\/sub\\/\",\"isDir\":true}", current.getJSONObject(0).toString());
        assertEquals(4, current.length());
        assertEquals("docs/1.txt", current.getJSONObject(1).getString("key"));
        assertFalse(current.getJSONObject(1).getBoolean("isDir"));
    }

    @Test
    public void createBucketKeepsTheAcl() throws Exception {
        init("accessKeyId: 'testKeyId', accessKeySecret: 'testKeySecret'");
        // Each acl is sent as written, mixed case included. The bucket names use its lower-case
        // form.
        for (String acl : new String[]{"private", "public-read", "PUBLIC-READ-WRITE"}) {
            assertEquals("success", last("createBucket", "{bucketName: 'b-" + acl.toLowerCase() + "', acl: '" + acl + "'}").kind);
        }
        assertEquals("success", last("createBucket", "{bucketName: 'b-none'}").kind);
        // Unsigned requests show the acl each bucket got. Both private and no acl refuse a listing
        // with 403. public-read allows listing but not writing, and public-read-write allows
        // writing.
        assertEquals(403, anonymous("GET", "/b-private/"));
        assertEquals(403, anonymous("GET", "/b-none/"));
        assertEquals(200, anonymous("GET", "/b-public-read/"));
        assertEquals(403, anonymous("PUT", "/b-public-read/x"));
        assertEquals(200, anonymous("PUT", "/b-public-read-write/x"));

        // Creating b-none a second time fails with code 500 and a message containing 'not
        // available'.
        Answer again = last("createBucket", "{bucketName: 'b-none'}");
        assertEquals(500, again.err.getInt("code"));
        assertTrue(again.err.getString("msg").contains("not available"));
    }

    @Test
    public void urlAndPreviewDocFetchTheObject() throws Exception {
        initWithBucket();
        upload("docs/a.txt", "preview me");
        // now is in seconds, the same unit as the URL's Expires value.
        long now = System.currentTimeMillis() / 1000;
        String url = last("url", "{objectKey: 'docs/a.txt', expired: 600, process: 'image/resize,w_10'}").ret.getString("url");
        assertTrue(url, url.startsWith(endpoint + "/demo/docs/a.txt?"));
        // Expires is pulled out of the query string. With expired 600 it must fall 600 to 610
        // seconds after now, which leaves time for the call; for example, now 1000 allows 1600 to
        // 1610.
        long expires = Long.parseLong(url.replaceAll(".*Expires=(\\d+).*", "$1"));
        assertTrue(expires >= now + 600 && expires <= now + 610);
        // The process value sits percent-encoded in the query, so the URL is decoded before the
        // check.
        assertTrue(url, URLDecoder.decode(url, "UTF-8").contains("x-oss-process=image/resize,w_10"));
        assertEquals("preview me", new String(fetch(url), StandardCharsets.UTF_8));

        // previewDoc turns copy 1 into process imm/previewdoc,copy_1 on the signed URL.
        String preview = last("previewDoc", "{objectKey: 'docs/a.txt', copy: 1}").ret.getString("url");
        assertTrue(preview, URLDecoder.decode(preview, "UTF-8").contains("x-oss-process=imm/previewdoc,copy_1"));
        assertEquals("preview me", new String(fetch(preview), StandardCharsets.UTF_8));
        // Swapping the key in the signed preview URL makes the server answer 403, so the signature
        // covers the object key.
        assertEquals(403, anonymous("GET", preview.substring(endpoint.length()).replace("docs/a.txt", "docs/b.txt")));
    }

    @Test
    public void detectFaceAndTagImageAnswerTheServersJson() throws Exception {
        initWithBucket();
        // Four bytes are enough, since only the server's JSON answer about the object is checked:
        // its key, size and process.
        file("face.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        last("upload", "{file: 'fs://face.png', name: 'face.png'}");
        for (String method : new String[]{"detectFace", "tagImage"}) {
            Answer complete = last(method, "{objectKey: 'face.png'}");
            assertEquals("complete", complete.ret.getString("oper"));
            JSONObject result = complete.ret.getJSONObject("result");
            assertEquals("face.png", result.getString("key"));
            assertEquals(4, result.getInt("size"));
            // The expected process is imm/ followed by the method name in lower case, for example
            // imm/detectface.
            assertEquals("imm/" + method.toLowerCase(), result.getString("process"));
        }
        // A face request on a missing object is reported as code 500.
        assertEquals(500, last("detectFace", "{objectKey: 'none.png'}").err.getInt("code"));
    }
}
