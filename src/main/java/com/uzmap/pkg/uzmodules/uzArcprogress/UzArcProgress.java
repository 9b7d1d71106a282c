/*
 * Script module that opens arc progress views, places them in the current window and keeps each
 * one under an integer id. Later calls to setValue, hide, show and close find their view by that
 * id. Ids count up from 1 for each module instance and are not reused, even after close or
 * onClean.
 */
package com.uzmap.pkg.uzmodules.uzArcprogress;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UzArcProgress extends UZModule {

	/**
	 * The view from the most recent open; the map holds every view still open.
	 */
	private ArcProgress progress;
	private Map<Integer, ArcProgress> map = new HashMap<Integer, ArcProgress>();
	private int id;
	/**
	 * Reused across open calls; its "id" is overwritten each time.
	 */
	private JSONObject ret = new JSONObject();

	public UzArcProgress(UZWebView webView) {
		super(webView);
	}

	@UzJavascriptMethod
	public void jsmethod_open(UZModuleContext moduleContext) {
		// The first open returns id 1.
		id++;
		// A one-character value is parsed as a number, so "1" and "sector" both pick the sector
		// view; a missing key means annular, and an empty string means crescent.
		String typeName = moduleContext.optString("type", "annular");
		int type = 0;
		if (!TextUtils.isEmpty(typeName)) {
			if (typeName.length() == 1) {
				type = Integer.parseInt(typeName);
			} else {
				if (typeName.equals("annular")) {
					type = 0;
				} else {
					if (typeName.equals("sector")) {
						type = 1;
					} else {
						if (typeName.equals("crescent")) {
							type = 2;
						}
					}
				}
			}
		} else {
			type = 2;
		}
		switch (type) {
		case 0:
			progress = new SeekArc(context(), moduleContext);
			map.put(id, progress);
			break;
		case 1:
			progress = new CircleDisplay(context(), moduleContext);
			((CircleDisplay) progress).setAnimDuration(4000);
			((CircleDisplay) progress).setDrawInnerCircle(false);
			((CircleDisplay) progress).setDrawText(false);
			((CircleDisplay) progress).setTouchEnabled(false);
			// The sector view starts at 0 out of 100 before it is shown.
			progress.showValue(0, 100, false);
			map.put(id, progress);
			break;
		case 2:
			progress = new OvalProgress(context(), moduleContext);
			map.put(id, progress);
			break;
		}

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		String fixedOn = moduleContext.optString("fixedOn");
		// Views are fixed unless the call passes fixed: false.
		boolean fixed = moduleContext.optBoolean("fixed", true);
		insertViewToCurWindow(progress, lParams, fixedOn, fixed);
		try {
			ret.put("id", id);
			// Sends the new id back to the script so later calls can address this view.
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@UzJavascriptMethod
	public void jsmethod_setValue(UZModuleContext moduleContext) {
		// A missing id reads as 0, which matches no view, because ids start at 1.
		int id = moduleContext.optInt("id");
		float value = moduleContext.optInt("value");
		ArcProgress p = map.get(id);
		if (p != null) {
			// The value is taken as a percentage against a fixed maximum of 100; for example,
			// value 40 shows 40/100.
			p.showValue(value,100,false);
		}
	}

	@UzJavascriptMethod
	public void jsmethod_close(UZModuleContext moduleContext) {
		int id = moduleContext.optInt("id");
		// remove returns the view, so closing the same id twice does nothing the second time.
		ArcProgress p = map.remove(id);
		if (p != null) {
			// The view leaves the window, and its id leaves the map.
			removeViewFromCurWindow(p);
		}
	}
	
	public void jsmethod_hide(UZModuleContext moduleContext) {
		int id = moduleContext.optInt("id");
		ArcProgress p = map.get(id);
		if (p != null) {
			// GONE also frees the view's layout space; the map entry stays, so show can bring it
			// back.
			p.setVisibility(View.GONE);
		}
	}
	
	public void jsmethod_show(UZModuleContext moduleContext) {
		int id = moduleContext.optInt("id");
		ArcProgress p = map.get(id);
		if (p != null) {
			p.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onClean() {
		if (map != null) {
			// Only the map is emptied here; the id counter keeps counting for later opens.
			map.clear();
		}

		super.onClean();
	}

}
