/*
 * Checks the app-management server for incremental packages and installs them, and separately
 * checks for a full app update. checkSmartUpdate posts the app's system type, inc number and
 * versions to CheckSmartUpdate, parses the "result" object into IncPackageInfo entries, refills
 * updateStore with them and reports copies to the caller. startSmartUpdate then hands that store
 * to the SmartUpdater and relays its events through a SmartUpdateObserver to the caller's
 * listener, so a check that finds packages must come before a start. The updating flag is set when
 * an update starts and cleared in onFinish, and while it is set both checks and new starts are
 * turned away. checkUpdate uses neither the store nor the flag and returns the raw response as
 * Results.
 */
package com.uzmap.pkg.uzkit.smartupdate;

import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.openapi.mam.Results;
import com.uzmap.pkg.openapi.mam.SmartUpdateCallback;
import com.uzmap.pkg.openapi.mam.SmartUpdateListener;
import com.uzmap.pkg.openapi.mam.UpdateCallback;
import com.uzmap.pkg.uzkit.mam.IncPackageInfo;
import com.uzmap.pkg.uzkit.mam.IncPackageParser;
import com.uzmap.pkg.uzkit.mam.IncPackageStore;
import com.uzmap.pkg.uzkit.mam.MamConfig;
import com.uzmap.pkg.uzkit.mam.MamLog;
import com.uzmap.pkg.uzkit.mam.UpdateConfirm;
import com.uzmap.pkg.uzkit.mam.updater.SmartUpdateObserver;
import com.uzmap.pkg.uzkit.mam.updater.SmartUpdater;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance comes from getInstance, so the package store and the updating flag carry
 * over from a check to a later start.
 */
public class SmartUpdateManager {
	
	/**
	 * True from a successful startSmartUpdate until the updater calls onFinish; while true,
	 * checkSmartUpdate answers with an empty list and startSmartUpdate refuses.
	 */
	private boolean updating;
	
	/**
	 * Shared empty list handed to callbacks when no packages should be offered.
	 */
	private static List<IncPackage> noPackages = new ArrayList<IncPackage>(0);
	
	/**
	 * Packages from the last successful check, replaced on each one and given to the updater when
	 * an update starts.
	 */
	private IncPackageStore updateStore = new IncPackageStore();
	
	private MamConfig config = MamConfig.getInstance();
	
	private static SmartUpdateManager instance;
	
	private SmartUpdateManager() {
	}
	
	/**
	 * Created lazily on first use; later calls return the same object.
	 */
	public static SmartUpdateManager getInstance() {
		if (instance == null) {
			instance = new SmartUpdateManager();
		}
		
		return instance;
	}
	
	/**
	 * Copies extra, silent, version and index into public IncPackage objects; a null input gives
	 * an empty list, never null.
	 */
	private static List<IncPackage> toIncPackages(List<IncPackageInfo> target) {
		List<IncPackage> result = new ArrayList<IncPackage>();
		
		if (target == null) {
			return result;
		}
		
		for (IncPackageInfo info : target) {
			IncPackage ip = new IncPackage();
			ip.extra = info.extra;
			ip.silent = info.silent;
			ip.version = info.version;
			ip.index = info.index;
			
			result.add(ip);
		}
		
		return result;
	}
	
	/**
	 * Returns null when the request failed or the body is not valid JSON; otherwise returns what
	 * the parser makes of the "result" object.
	 */
	private static List<IncPackageInfo> parseIncList(HttpResult rqRet) {
		
		if (!rqRet.success()) {
			return null;
		}
		
		try {
			return IncPackageParser.parse(new JSONObject(rqRet.data).optJSONObject("result"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private static Results toResults(HttpResult rqRet) {
		Results results = new Results(rqRet.statusCode);
		
		// When the body is null the error description is used, so the caller still gets a message.
		results.data = rqRet.data != null ? rqRet.data : rqRet.getDes();
		results.headers = rqRet.headers;
		results.setErrorType(rqRet.getErrorType());
		return results;
	}
	
	
	public void checkSmartUpdate(final SmartUpdateCallback smartCallback) {
		// An update is already running, so no request is sent and the caller gets an empty list
		// with a reason.
		if (updating) {
			if (smartCallback != null) {
				smartCallback.onResult(noPackages, "update running!");
			}
			
			return;
		}
		
		final String url = config.getServerUrl() + "/AM_Service_API/CheckSmartUpdate";
		RequestParam requestParam = RequestParam.builder(config.getContext());
		requestParam.setUrl(url);
		requestParam.setMethod(1);
		requestParam.setEscape(false);
		requestParam.setRqValue("systemType", config.systemType);
		// Appending "" sends the inc number as a string parameter.
		requestParam.setRqValue("incNo", config.getIncNo() + "");
		
		// versionCode is sent only when the config holds one.
		if (config.hasVersionCode()) {
			requestParam.setRqValue("versionCode", config.versionCode + "");
		}
		
		requestParam.setRqValue("appVersion", config.appVersion + "");
		requestParam.setTag("checkSmartUpdate");
		Request request = HttpParams.toRequest(requestParam, APICloudHttpClient.instance());
		request.addCallback(new RequestCallback() {
			
			@Override
			public void onFinish(HttpResult rqResult) {
				MamLog.log("MamClient checkSmartUpdate result: " + rqResult);
				
				// Without a callback the result is only logged, and updateStore keeps its previous
				// contents.
				if (smartCallback == null) {
					return;
				}
				
				if (!rqResult.success()) {
					smartCallback.onError(rqResult.getErrorType(),
							rqResult.getDes());
					return;
				}
				
				// May be null if the body failed to parse; toIncPackages turns null into an empty
				// list for the caller.
				List<IncPackageInfo> packs = parseIncList(rqResult);
				
				// When smart update is disabled the caller gets no packages and updateStore is
				// left unchanged.
				if (config.isSmartUpdateDisabled()) {
					smartCallback.onResult(noPackages, rqResult.getDes());
				} else {
					// Cleared first so the store holds only this check's packages and not those of
					// earlier checks.
					updateStore.clear();
					updateStore.addAll(packs);
					smartCallback.onResult(toIncPackages(packs),rqResult.getDes());
				}
			}
		});
		APICloudHttpClient.instance().request(request);
	}
	
	
	/**
	 * Null until the first startSmartUpdate, which replaces it on each call; every updater event
	 * checks it for null.
	 */
	private SmartUpdateObserver listener;
	
	/**
	 * Updater bound to config that forwards each event to the current listener.
	 */
	private SmartUpdater callback = new SmartUpdater(config) {
		
		@Override
		public void onStart(List<IncPackageInfo> target) {
			if (listener != null) {
				listener.onSmartUpdateStart(target);
			}
		}
		
		@Override
		public void onFinish(boolean result, IncPackageInfo currentPackage) {
			// Cleared before notifying, so the listener may start a new check or update from
			// within the finish callback.
			updating = false;
			if (listener != null) {
				listener.onSmartUpdateFinish(result, currentPackage);
			}
		}
		
		@Override
		public void onStatusChange(int state, int totalSize, int currentSize, double speed) {
			if (listener != null) {
				listener.onSmartUpdateStatusChange(state, totalSize, currentSize,
								speed);
			}
		}
		
		@Override
		public void onConfirm(UpdateConfirm action) {
			// With no listener set, the update is confirmed automatically.
			if (listener == null) {
				action.confirm(true);
			} else {
				listener.onSmartUpdateConfirm(action);
			}
		}
	};
	
	
	public void startSmartUpdate(final SmartUpdateListener smartListener) {
		// Refuses when an update is running or the store is empty, that is, no check has filled it
		// or the last check found nothing.
		if (updating || updateStore == null || updateStore.size() == 0) {
			if (smartListener != null) {
				smartListener.onFinish(false, "no inc package or update running");
			}
			
			return;
		}
		
		// Set before the updater starts, so a second call made during the run is refused.
		updating = true;
		
		listener = new SmartUpdateObserver() {
			
			@Override
			public void onSmartUpdateStart(List<IncPackageInfo> target) {
				if (smartListener != null) {
					smartListener.onStart(toIncPackages(target));
				}
			}
			
			@Override
			public void onSmartUpdateFinish(boolean result, IncPackageInfo currentPackage) {
				if (smartListener != null) {
					// The outcome is carried only by the boolean; the message is always "success"
					// and currentPackage is not passed on.
					smartListener.onFinish(result, "success");
				}
			}
			
			@Override
			public void onSmartUpdateStatusChange(final int state, final int totalSize,
					final int currentSize, final double speed) {
				if (smartListener != null) {
					smartListener.onStatusChange(state, totalSize, currentSize, speed);
				}
			}
			
			@Override
			public void onSmartUpdateConfirm(UpdateConfirm update) {
				//set confirm
				update.confirm(true);
			}
		};
		
		// The store is attached before start so the updater works on the latest checked list.
		callback.setPackageStore(updateStore);
		
		callback.start();
		
	}
	/**
	 * Sends the system type and app version to CheckUpdate; the callback gets a Results for any
	 * response, success or failure.
	 */
	public void checkUpdate(final UpdateCallback updateCallback) {
		final String url = config.getServerUrl() + "/AM_Service_API/CheckUpdate";

		RequestParam requestParam = RequestParam.builder(config.getContext());
		requestParam.setUrl(url);
		requestParam.setMethod(1);
		requestParam.setRqValue("systemType", config.systemType);
		requestParam.setRqValue("appVersion", config.appVersion);
		requestParam.setTag("checkUpdate");
		Request request = HttpParams.toRequest(requestParam, APICloudHttpClient.instance());
		request.addCallback(new RequestCallback() {

			@Override
			public void onFinish(HttpResult rqResult) {
				MamLog.log("MamClient checkUpdate result: " + rqResult);

				if (updateCallback != null) {
					updateCallback.onResult(toResults(rqResult));
				}
			}
		});
		APICloudHttpClient.instance().request(request);
	}
}
