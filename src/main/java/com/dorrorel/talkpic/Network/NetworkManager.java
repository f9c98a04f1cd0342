package com.dorrorel.talkpic.Network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
	protected static final String ERROR_NETWORK_NA =			"A001";
	protected static final String ERROR_NETWORK_HTTP_ERROR =	"A001";
	protected static final String ERROR_NETWORK_EXCEPTION =		"A001";
	
	protected static final String ERROR_MSG_NETWORK_NA = "Network is unstable. Please check out your connection status.";
	
	protected static final String RESULT_CODE_NOMAL = "0000";
	
	private static NetworkManager _instance = null;
	private static String errorCode = RESULT_CODE_NOMAL; // 에러 발생 시, 에러 코드 저장용.
	private static String errorMsg = "";			// 에러 발생 시, 에러 메시지 저장용.
	
	private NetworkThread _networkThread = null;
	

	public static NetworkManager getInstance() {
		if (_instance == null) {
			synchronized (NetworkManager.class) {
				_instance = new NetworkManager();
			}
		}
		return _instance;
	}
	
	/**
	 * True only when resCd is "0000"; other codes are kept in the static fields, and missing keys
	 * return false.
	 */
	private static boolean checkError(JSONObject json) {
		try {
			String resCd = json.getString("resCd");
			String msg = json.getString("resMsg");
			
			if(!resCd.equals(RESULT_CODE_NOMAL)) {
				errorCode = resCd;
				errorMsg = msg;
				
				return false;
			}
			
			return true;

		}catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return false;
	}

	public interface OnDataListener {
		public void onSuccess(JSONObject result) throws Exception;
		public void onError(String code, String msg);
	}
	
	/**
	 * 네트워크에서 데이터를 가져온 후에 데이터에 대한 처리 및 에러 처리를 위해 작성한 메소드 입니다.
	 * 
	 * @param jsonObject 서버 연동 후 Server 에서 넘어온 데이터 값이 담긴 JSONObject
	 * @param dataListener 서버 연동 후 넘어온 값에 대한 처리 및 에러 처리 콜백
	 */
	void onDataHandleResults(JSONObject jsonObject, OnDataListener dataListener) {
		// Without a listener the response is dropped.
		if(null == dataListener) {
			return;
		}

		try {
			// 응답 결과(resCd)와 응답 메시지(resMsg)가 존재하면서 응답 결과에 에러가 발생했을 경우, 에러를 출력한다.
			if(jsonObject.has("resCd") && jsonObject.has("resMsg") && !checkError(jsonObject)) {
				dataListener.onError(jsonObject.getString("resCd"), jsonObject.getString("resMsg"));
			}
			// 응답 결과(resCd)만 존재하면서 응답 결과에 따라 에러인 경우 에러를 출력하고, 정상적인 경우에는 빈 데이터를 넘겨준다.
			else if(jsonObject.has("resCd")) {
				// A bare "0000" hands an empty object to onSuccess; other codes get an empty
				// message.
				if(jsonObject.getString("resCd").equals(RESULT_CODE_NOMAL)) {
					dataListener.onSuccess(new JSONObject());
				}else {
					dataListener.onError(jsonObject.getString("resCd"), "");
				}
			}
			else {
				// A response without resCd is passed through whole.
				dataListener.onSuccess(jsonObject);
			}
		} catch (Exception e) {
			// Exceptions thrown by onSuccess or onError end here, so the listener gets no further
			// callback.
			e.printStackTrace();
			
			return;
		}
	}

	
	public void requestData(Context context, String url, JSONObject data, OnDataListener listener) {
		// With no connection or a null url, onError runs at once on the caller's thread and no
		// thread starts.
		if(NetworkCheck.isAvailable(context) && url != null) {
			
			DataHandler dataHandler = new DataHandler(listener, true);
			
			// Each call starts a new thread and overwrites this reference; earlier requests still
			// complete.
			_networkThread = new NetworkThread(url, data, dataHandler);
			_networkThread.start();
			
		}
		else {
			errorCode = ERROR_NETWORK_NA;
			errorMsg = ERROR_MSG_NETWORK_NA;
			
			if(listener != null)
				listener.onError("C00001", "네트워크를 확인할 수 없습니다.");
		}
	}
	
	/**
	 * Connectivity is not checked here, so failures arrive later through the handler as -1 or -2.
	 */
	public void requestData(String url, JSONObject data, OnDataListener listener) {
		
		if(url == null) {
			errorCode = ERROR_NETWORK_NA;
			errorMsg = ERROR_MSG_NETWORK_NA;

			if(listener != null)
				listener.onError("C00001", "네트워크를 확인할 수 없습니다.");

			return;
		}
		
		DataHandler dataHandler = new DataHandler(listener, true);
		_networkThread = new NetworkThread(url, data, dataHandler);
		_networkThread.start();
	}
	
	/**
	 * The handler binds to the Looper of the thread that calls requestData, so that thread needs
	 * one and callbacks run on it.
	 */
	public class DataHandler extends Handler {

		OnDataListener _listener = null;
		boolean _errorCheck = false;
		boolean _closeLoading = true; // 에러 메시지를 읽고 로딩창을 닫을지 여부
		
		public DataHandler(OnDataListener listener, boolean errorCheck) {
			_listener = listener;
			_errorCheck = errorCheck;
			_closeLoading = true;
		}
		
		public DataHandler(OnDataListener listener, boolean errorCheck, boolean closeLoading) {
			_listener = listener;
			_errorCheck = errorCheck;
			_closeLoading = closeLoading;
		}

		@Override
		public void handleMessage(Message msg) {
			// -1 and -2 give the same code and message; the HTTP status in arg1 is not passed on.
			switch (msg.what) {
			case -1: // Exception
				if (_errorCheck && _listener != null) {
					_listener.onError("C00002", "서버 통신 중 오류가 발생했습니다.");
				}
				break;
			case -2: // Connection Error
				if (_errorCheck && _listener != null) {
					_listener.onError("C00002", "서버 통신 중 오류가 발생했습니다.");
				}
				break;

			case 1:
				// 데이터가 OK 인 경우 결과 호출 처리를 한다. 데이터에 대한 유효성은 각자의 프래그멘트에서 책임진다.
				JSONObject jsonObject = ((JSONObject) msg.obj);
				onDataHandleResults(jsonObject, _listener);
				break;
			}// end of switch
		}// end of handleMessage
	}// end of DataHandler
}
