/*
 * Sends a JSON body by HTTP POST to a URL on its own thread and reports the outcome to a Handler
 * through Message.what. A value of 1 carries the parsed JSONObject in obj when the server answers
 * HTTP 200. A value of -2 carries the status code in arg1 for any other status. A value of -1
 * carries the exception in obj when anything throws, including connection, write, read or JSON
 * parse failures. The constructor only stores its inputs, and run() does all the work after
 * start().
 */
package com.dorrorel.talkpic.Network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetworkThread extends Thread 
{

	private static final String USER_AGENT = "SmartCode (Android)";

	private final String url;
	private final JSONObject formData;
	private final Handler handler;

	public NetworkThread(final String url, final JSONObject formData, final Handler handler) 
	{
		this.url = url;
		this.formData = formData;
		this.handler = handler;
	}

	@Override
	public void run() 
	{
		try 
		{
			final URL requestUrl = new URL(url);

			final HttpURLConnection httpConnection = (HttpURLConnection) requestUrl.openConnection();

			if (httpConnection != null) 
			{
				// Waits at most 10000 ms to establish the connection; a timeout throws and is
				// reported as -1.
				httpConnection.setConnectTimeout(10000);

				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/json");
				httpConnection.setRequestProperty("Accept", "application/json");
				httpConnection.setDoOutput(true);
				httpConnection.setDoInput(true);

        		OutputStream os = httpConnection.getOutputStream();

        		// The body is the JSON text encoded as UTF-8; a null formData throws here and ends
        		// as a -1 message.
        		os.write(formData.toString().getBytes("UTF-8"));
	            os.flush();
	            os.close();

				final int reponseCode = httpConnection.getResponseCode();

				if (reponseCode == HttpURLConnection.HTTP_OK) 
				{
					InputStream in = httpConnection.getInputStream();
		            ByteArrayOutputStream bos = new ByteArrayOutputStream();

		            byte[] buffer = new byte[1024];
		            int len = 0;

		            // Copies the response in chunks of up to 1024 bytes until read returns -1 at
		            // the end of the stream.
		            while((len=in.read(buffer, 0, buffer.length)) != -1){
		                bos.write(buffer, 0, len);
		            }

		            in.close();
		            byte[] datas = bos.toByteArray();
		            // Decodes the bytes with the platform default charset.
		            String s = new String(datas);

					//JSON Start.
					JSONObject json = new JSONObject(s);

					// Message.obtain sets the handler as the target, so sendToTarget queues the
					// result on the handler's thread rather than running it on this one.
					final Message message = Message.obtain(handler, 1);
					message.obj = json;
					message.sendToTarget();

				}
				else 
				{
					Log.d("NetworkThread", "HTTP returned :  " + reponseCode + "\nFOR : " + requestUrl + ":"
							+ formData);

					final Message message = Message.obtain(handler, -2);
					message.arg1 = reponseCode;
					message.sendToTarget();
				}// end of if-else

				httpConnection.disconnect();

			}

		} catch (Exception e) {

        	Log.d("NetworkThread", "Error accessing book search", e);

			final Message message = Message.obtain(handler, -1);
			message.obj = e;
			message.sendToTarget();

		}
	}// end of run

}// end of class NetWorkThread
