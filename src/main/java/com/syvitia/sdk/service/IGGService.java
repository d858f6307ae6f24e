/*
 * Wraps HTTP GET, form POST, JSON POST, multipart upload and file download calls in Android
 * AsyncTasks, so the network work runs in doInBackground and the result reaches a listener from
 * onPostExecute. Each task builds its own HttpClient or HttpURLConnection and packs the outcome
 * into a HashMap under string keys ("statuscode", "rawresponse", "iggerror", plus "headers" or
 * "file"). The callback half unpacks those same keys, so both halves must agree on key names and
 * value types. Exceptions are caught in the background step and turned into an IGGError with
 * status 0 instead of being thrown. The CGI methods sit on top of getRequest or postRequest: they
 * drop a 32-character tail from the body, parse the rest as JSON and, in most variants, check its
 * errCode.
 */
package com.syvitia.sdk.service;

import android.os.AsyncTask;
import android.util.Log;

import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.FileHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state; the only values shared between calls are the two static timeouts,
 * and each call creates its own client and task.
 */
public class IGGService {
    private static final String TAG = "IGGService";
    
    /**
     * Receives the status and body from getRequest, postRequest, postJSONRequest, postFileRequest
     * and the CGI wrappers. After a caught exception statusCode is 0 and rawResponse is null;
     * postJSONRequest also reports 0 and null for any reply other than 200.
     */
    public interface GeneralRequestListener {
        public void onGeneralRequestFinished(
                IGGError error,
                Integer statusCode,
                /* Nullable */ String rawResponse);
    }

    /**
     * Used by the overloads that return response headers instead of the status code; headers and
     * rawResponse are both null when the request threw.
     */
    public interface HeadersRequestListener {
        public void onHeadersRequestFinished(
                IGGError error,
                /* Nullable */ Header[] headers,
                /* Nullable */ String rawResponse);
    }

    /**
     * Used only by DownloadFileRequest, where error stays NoneError for a wrong content type or a
     * failed write, and only the rawResponse text and a null file mark the failure.
     */
    public interface DownloadRequestListener {
        public void onDownloadRequestFinished(
                IGGError error,
                /* Nullable */ String rawResponse,
                /* Nullable */ File file);
    }

    /**
     * JSON is the parsed object, or a part of it, only on success; on every failure path the CGI
     * methods pass null here and forward the raw body unchanged, 32-character tail included.
     */
    public interface CGIRequestListener {
        public void onCGIRequestFinished(
                IGGError error,
                /* Nullable */ JSONObject JSON,
                /* Nullable */ String responseString);
    }
    
    //Specify send headers in the request.
    public interface HeaderDelegate{
    	/**
    	 * Called on the background thread of each GET or POST that takes a delegate, after the
    	 * request object is built and before it is sent; a null or empty map adds no headers.
    	 */
    	public HashMap<String, String> getHeader();
    }
	/**
	 * Socket (read) timeout in milliseconds, 15000. It is the default whenever a caller passes 0
	 * or uses an overload without a timeout argument. Both fields are static, so a change here
	 * affects every later request from every instance.
	 */
	private static int SO_TIMEOUT_DELAY=15000;
	/**
	 * Connect timeout in milliseconds, also 15000. In the HttpClient overloads a timeOut argument
	 * replaces only the socket timeout, never this one; postJSONRequest uses this field as its
	 * read timeout instead.
	 */
	private static int CONNECTION_TIMEOUT_DELAY=15000;
    /**
     * Plain GET: merges parameters into the URL query, runs the request on a background thread and
     * reports status and body text to listener on the main thread. With a null parameters map the
     * URL is sent exactly as given, existing query included.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters,
                                final GeneralRequestListener listener) {
    	// The task ignores its params argument; URL, parameters and listener reach it through the
    	// captured final variables.
    	AsyncTask AsyncTaskSend = new AsyncTask<Object, Integer, Object>() {
    		protected Object doInBackground(Object... params) {
			    // A fresh client per call; its connection manager is shut down after the
			    // try/catch, whether or not the request succeeded.
			    HttpClient httpClient = new DefaultHttpClient();
			    
			    httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
	    		httpClient.getParams().setParameter("Content-Encoding", "UTF-8");
	    		httpClient.getParams().setParameter("; charset=", "UTF-8");
	    		httpClient.getParams().setParameter("US-ASCII", "UTF-8");
	    	    // The two integer parameters are the socket and connect timeouts, both 15000 ms
	    	    // from the static fields.
	    	    httpClient.getParams().setIntParameter("http.socket.timeout", SO_TIMEOUT_DELAY);
	    	    httpClient.getParams().setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT_DELAY);
			    
			    String actualURL = URL;
			    // Result carrier handed to onPostExecute; every path must fill "statuscode",
			    // because the callback unboxes it without a null check.
			    HashMap<String, Object> map = new HashMap<String, Object>();
		    	try {
		    			if (parameters != null) {
							List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
							
			                for(final NameValuePair pair: URLEncodedUtils.parse(new URI(URL),"UTF-8")) {
			                    paramsList.add(pair);
			                }
			                for (final String key: parameters.keySet()) {
			                    paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
			                }

			                // The URL is rebuilt from its parts with the merged, re-encoded query.
			                // A URL that URI cannot parse throws URISyntaxException here or in the
			                // loop above and ends in the catch with status 0.
			                URI URIObject = new URI(URL);
			                actualURL = URIUtils.createURI(
			                        URIObject.getScheme(),
			                        URIObject.getHost(),
			                        URIObject.getPort(),
			                        URIObject.getPath(),
			                        URLEncodedUtils.format(paramsList, "UTF-8"),
			                        URIObject.getFragment()).toString();
			    		}
		    			
			            HttpGet httpGet = new HttpGet(actualURL);
			            Log.i(TAG, "Start requesting: " + httpGet.getURI());
			            
			            // execute blocks this background thread until the response arrives or a
			            // timeout fires; a timeout surfaces as an exception and lands in the
			            // catch.
			            HttpResponse  httpResponse = httpClient.execute(httpGet);
			            HttpEntity responseEntity = httpResponse.getEntity();
			            
			            Integer statusCode = httpResponse.getStatusLine().getStatusCode();
						// The whole body is read into a String whatever the status code, so a 404
						// or 500 still counts as NoneError here and callers must check statusCode
						// themselves.
						String rawResponse = FileHelper.readStream(responseEntity.getContent());
			            
			            map.put("statuscode", statusCode);
						map.put("rawresponse", rawResponse);
			            map.put("iggerror", IGGError.NoneError());
			        }
			        catch (Exception e) {
			            Log.w(TAG, "Exception occured: " + e.getMessage());
			            e.printStackTrace();
			            
			            // Status 0 marks "no response"; no real HTTP reply carries it.
			            map.put("statuscode", 0);
			            map.put("rawresponse",null);
			            map.put("iggerror", IGGError.systemError(e));
			        }
				httpClient.getConnectionManager().shutdown();
				return map;
			}

			protected void onPostExecute(Object result) {
				// Runs on the main thread after doInBackground returns, so the listener may touch
				// the UI directly.
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				
				int statusCode = ((Integer) map.get("statuscode")).intValue();
				IGGError iggError = ((IGGError) map.get("iggerror"));
				String rawResponse = null;
				if (map.get("rawresponse")!=null) {
					rawResponse = (String) map.get("rawresponse");
				}
				
				// The listener is called without a null check, so callers must pass a non-null
				// listener.
				listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
			}
		};
		// The null Void argument is ignored by doInBackground.
		AsyncTaskSend.execute((Void) null);
    }
    
    /**
     * Same GET as the first overload, but asks delegate for extra request headers after the URL is
     * built and before the request is sent.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters, final HeaderDelegate delegate, 
            final GeneralRequestListener listener) {
    	AsyncTask AsyncTaskSend = new AsyncTask<Object, Integer, Object>() {
    		protected Object doInBackground(Object... params) {
			    HttpClient httpClient = new DefaultHttpClient();
			    httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
	    		httpClient.getParams().setParameter("Content-Encoding", "UTF-8");
	    		httpClient.getParams().setParameter("; charset=", "UTF-8");
	    		httpClient.getParams().setParameter("US-ASCII", "UTF-8");
	    	    httpClient.getParams().setIntParameter("http.socket.timeout", SO_TIMEOUT_DELAY);
	    	    httpClient.getParams().setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT_DELAY);
			    
			    String actualURL = URL;
			    HashMap<String, Object> map = new HashMap<String, Object>();
		    	try {
		    			if (parameters != null) {
							List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
							
			                for(final NameValuePair pair: URLEncodedUtils.parse(new URI(URL),"UTF-8")) {
			                    paramsList.add(pair);
			                }
			                for (final String key: parameters.keySet()) {
			                    paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
			                }

			                URI URIObject = new URI(URL);
			                actualURL = URIUtils.createURI(
			                        URIObject.getScheme(),
			                        URIObject.getHost(),
			                        URIObject.getPort(),
			                        URIObject.getPath(),
			                        URLEncodedUtils.format(paramsList, "UTF-8"),
			                        URIObject.getFragment()).toString();
			    		}
			            HttpGet httpGet = new HttpGet(actualURL);
			            // With a null delegate the request goes out with the client's default
			            // headers only.
			            if(delegate!=null){
			            	HashMap<String, String> headHashMap=delegate.getHeader();
			            	if(headHashMap!=null && headHashMap.size()>0){
				            	 for (String key : headHashMap.keySet()) {  
				            		 // containsHeader compares names without regard to case, so of
				            		 // two map keys that differ only in case, such as "X-Token"
				            		 // and "x-token", only the first one iterated is added.
				            		 if(!httpGet.containsHeader(key)){
				            			 Log.i(TAG,"GetRequest sendHeaders:" + key + "=>"+headHashMap.get(key));
				 		            	httpGet.addHeader(key,headHashMap.get(key));
				            		 }
				            	 }
			            	}
			            }
			            Log.i(TAG, "Start requesting: " + httpGet.getURI());
			            
			            HttpResponse  httpResponse = httpClient.execute(httpGet);
			            HttpEntity responseEntity = httpResponse.getEntity();
			            
			            Integer statusCode = httpResponse.getStatusLine().getStatusCode();
						String rawResponse = FileHelper.readStream(responseEntity.getContent());
			            
			            map.put("statuscode", statusCode);
						map.put("rawresponse", rawResponse);
			            map.put("iggerror", IGGError.NoneError());
			        }
			        catch (Exception e) {
			            Log.w(TAG, "Exception occured: " + e.getMessage());
			            e.printStackTrace();
			            
			            map.put("statuscode", 0);
			            map.put("rawresponse",null);
			            map.put("iggerror", IGGError.systemError(e));
			        }
				httpClient.getConnectionManager().shutdown();
				return map;
			}

			protected void onPostExecute(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				
				int statusCode = ((Integer) map.get("statuscode")).intValue();
				IGGError iggError = ((IGGError) map.get("iggerror"));
				String rawResponse = null;
				if (map.get("rawresponse")!=null) {
					rawResponse = (String) map.get("rawresponse");
				}
				
				listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
			}
		};
		AsyncTaskSend.execute((Void) null);
    }
    
    /**
     * Header-returning GET with the default 15000 ms socket timeout.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters,
         final HeadersRequestListener listener) {
    	 getRequest(URL, parameters,SO_TIMEOUT_DELAY, listener); 
    }
    
    /**
     * GET that reports the response headers and body. timeOut is the socket timeout in
     * milliseconds; 0 selects the default 15000, and any other value, negative ones included, is
     * passed through unchanged.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters, final int timeOut,
            final HeadersRequestListener listener) {
	AsyncTask AsyncTaskSend = new AsyncTask<Object, Integer, Object>() {
		protected Object doInBackground(Object... params) {
		    HttpClient httpClient = new DefaultHttpClient();
		    
		    httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
    		httpClient.getParams().setParameter("Content-Encoding", "UTF-8");
    		httpClient.getParams().setParameter("; charset=", "UTF-8");
    		httpClient.getParams().setParameter("US-ASCII", "UTF-8");
    	    httpClient.getParams().setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT_DELAY);
    	    // Example: a timeOut of 5000 gives a 5-second read timeout, while the connect timeout
    	    // stays at 15000.
    	    if(timeOut!=0){
				Log.i(TAG,"getRequest timeOut:" + timeOut);
				httpClient.getParams().setIntParameter("http.socket.timeout", timeOut);
    	    }else{
				Log.i(TAG,"getRequest timeOut:" + SO_TIMEOUT_DELAY);
				httpClient.getParams().setIntParameter("http.socket.timeout", SO_TIMEOUT_DELAY);
    	    }
		    
		    String actualURL = URL;
		    HashMap<String, Object> map = new HashMap<String, Object>();
	    	try {
	    			if (parameters != null) {
						List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
						
		                for(final NameValuePair pair: URLEncodedUtils.parse(new URI(URL),"UTF-8")) {
		                    paramsList.add(pair);
		                }
		                for (final String key: parameters.keySet()) {
		                    paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
		                }

		                URI URIObject = new URI(URL);
		                actualURL = URIUtils.createURI(
		                        URIObject.getScheme(),
		                        URIObject.getHost(),
		                        URIObject.getPort(),
		                        URIObject.getPath(),
		                        URLEncodedUtils.format(paramsList, "UTF-8"),
		                        URIObject.getFragment()).toString();
		    		}
		            HttpGet httpGet = new HttpGet(actualURL);
		            Log.i(TAG, "Start requesting: " + httpGet.getURI());
		            HttpResponse  httpResponse = httpClient.execute(httpGet);
		            HttpEntity responseEntity = httpResponse.getEntity();
		            
		            Integer statusCode = httpResponse.getStatusLine().getStatusCode();
					String rawResponse = FileHelper.readStream(responseEntity.getContent());
		            // Every response header is collected, repeated names such as several
		            // Set-Cookie lines included; each is logged and the array is handed back as it
		            // came.
		            Header[] headers =httpResponse.getAllHeaders();
		            for (Header header : headers) {
		                Log.i(TAG,"getRequest headers Key : " + header.getName() + " ,Value : " + header.getValue());
		            }
		            map.put("statuscode", statusCode);
					map.put("rawresponse", rawResponse);
		            map.put("iggerror", IGGError.NoneError());
		            map.put("headers", headers);
		        }
		        catch (Exception e) {
		            Log.w(TAG, "Exception occured: " + e.getMessage());
		            e.printStackTrace();
		            
		            map.put("statuscode", 0);
		            map.put("rawresponse",null);
		            // Headers are stored as null on failure, so the callback reports null rather
		            // than an empty array.
		            map.put("headers", null);
		            map.put("iggerror", IGGError.systemError(e));
		        }
			httpClient.getConnectionManager().shutdown();
			return map;
		}

		protected void onPostExecute(Object result) {
			HashMap<String, Object> map = (HashMap<String, Object>) result;
			
			IGGError iggError = ((IGGError) map.get("iggerror"));
			String rawResponse = null;
			if (map.get("rawresponse")!=null) {
				rawResponse = (String) map.get("rawresponse");
			}
			Header[] headers =null;
			if (map.get("headers")!=null) {
				headers = (Header[]) map.get("headers");
			}
			
			listener.onHeadersRequestFinished(iggError, headers, rawResponse);
		}
	};
	AsyncTaskSend.execute((Void) null);
    }

    /**
     * Form POST with caller-supplied headers and a per-call socket timeout (0 means 15000); the
     * listener gets the headers and body, not the status code.
     */
    public void postRequest(final String URL,final HashMap<String, String> parameters, final int timeOut,final HeaderDelegate delegate,
            final HeadersRequestListener listener) {
    	AsyncTask AsyncTaskSend = new AsyncTask<Object, Integer, Object>() {
    		
    		protected Object doInBackground(Object... params) {
			    
    			HttpClient httpClient = new DefaultHttpClient();
			    httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
	    		httpClient.getParams().setParameter("Content-Encoding", "UTF-8");
	    		httpClient.getParams().setParameter("; charset=", "UTF-8");
	    		httpClient.getParams().setParameter("US-ASCII", "UTF-8");
	    	    httpClient.getParams().setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT_DELAY);
	    	    if(timeOut!=0){
					Log.i(TAG,"getRequest timeOut:" + timeOut);
					httpClient.getParams().setIntParameter("http.socket.timeout", timeOut);
	    	    }else{
					Log.i(TAG,"getRequest timeOut:" + SO_TIMEOUT_DELAY);
					httpClient.getParams().setIntParameter("http.socket.timeout", SO_TIMEOUT_DELAY);
	    	    }
    			HashMap<String, Object> map = new HashMap<String, Object>();
    	    	try {
    	    			// Delegate headers are added before the body is set; a null parameters map
    	    			// sends a POST with no entity at all.
    	    			HttpPost httppost = new HttpPost(URL);
    	    			if(delegate!=null){
    	            		HashMap<String, String> headHashMap = delegate.getHeader();
    	            		if(headHashMap!=null && headHashMap.size()>0){
    	            			for (String key : headHashMap.keySet()) {
    	            				if(!httppost.containsHeader(key)){
    	            					Log.i(TAG,"GetRequest sendHeaders:" + key + "=>"+headHashMap.get(key));
    	    		            		httppost.addHeader(key,headHashMap.get(key));
    	            				}
    	            			}
    	            		}
    	            	}
    	    		    
						if (parameters != null) {
							List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			                // Pairs are form-encoded in UTF-8, so {name="a b"} is sent as
			                // "name=a+b".
			                for(String key : parameters.keySet()) {
			                    paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
			                }
			                
				            httppost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
				            
				            // A second entity with the same content is built only so the encoded
				            // body can be logged; it is never sent.
				            UrlEncodedFormEntity postData = new UrlEncodedFormEntity(paramsList, "UTF-8");
				            Log.i(TAG, "post data:" + EntityUtils.toString(postData));
			    		}
			            // Logs the request line's URI, which for this request is URL as given.
			            Log.i(TAG, "Start requesting: " + httppost.getRequestLine().getUri());
			            HttpResponse  httpResponse = httpClient.execute(httppost);
			            HttpEntity responseEntity = httpResponse.getEntity();
			            
			            Integer statusCode = httpResponse.getStatusLine().getStatusCode();
						String rawResponse = FileHelper.readStream(responseEntity.getContent());
			            Header[] headers =httpResponse.getAllHeaders();

			            for (Header header : headers) {
			                Log.i(TAG,"postRequest headers Key : " + header.getName() + " ,Value : " + header.getValue());
			            }
			            
			            map.put("statuscode", statusCode);
						map.put("rawresponse", rawResponse);
			            map.put("iggerror", IGGError.NoneError());
			             map.put("headers", headers);
			        }
			        catch (Exception e) {
			            Log.w(TAG, "Exception occured: " + e.getMessage());
			            
			            map.put("statuscode", 0);
			            map.put("rawresponse",null);
			            map.put("iggerror", IGGError.systemError(e));
			            map.put("headers", null);
			        }
				// Reached after both the success and the failure path, releasing the client's
				// connections before the map is returned.
				httpClient.getConnectionManager().shutdown();
				return map;
			}

			protected void onPostExecute(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				IGGError iggError = ((IGGError) map.get("iggerror"));
				String rawResponse = null;
				if (map.get("rawresponse")!=null) {
					rawResponse = (String) map.get("rawresponse");
				}
				Header[] headers =null;
				if (map.get("headers")!=null) {
					headers = (Header[]) map.get("headers");
				}
				listener.onHeadersRequestFinished(iggError, headers, rawResponse);
			}
		};
		AsyncTaskSend.execute((Void) null);
    }
    
    
    
    
    /**
     * Form POST reporting status and body; timeOut is the socket timeout in ms, with 0 meaning
     * 15000. Unlike the delegate overload, it adds no extra headers and collects no response
     * headers.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters, final int timeOut,
            final GeneralRequestListener listener) {

    	AsyncTask AsyncTaskSend = new AsyncTask<Object, Integer, Object>() {
    		
    		protected Object doInBackground(Object... params) {
			    
    			HttpClient httpClient = new DefaultHttpClient();
			    
			    httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
	    		httpClient.getParams().setParameter("Content-Encoding", "UTF-8");
	    		httpClient.getParams().setParameter("; charset=", "UTF-8");
	    		httpClient.getParams().setParameter("US-ASCII", "UTF-8");
	    	    httpClient.getParams().setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT_DELAY);
	    	    if(timeOut!=0){
					Log.i(TAG,"getRequest timeOut:" + timeOut);
					httpClient.getParams().setIntParameter("http.socket.timeout", timeOut);
	    	    }else{
					Log.i(TAG,"getRequest timeOut:" + SO_TIMEOUT_DELAY);
					httpClient.getParams().setIntParameter("http.socket.timeout", SO_TIMEOUT_DELAY);
	    	    }
			    
			    
			    
			    HashMap<String, Object> map = new HashMap<String, Object>();
		    	try {
		    			HttpPost httppost = new HttpPost(URL);
		    		    
						if (parameters != null) {
							List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			                for(String key : parameters.keySet()) {
			                    paramsList.add(new BasicNameValuePair(key, parameters.get(key)));
			                }
			                
				            httppost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
				            
				            UrlEncodedFormEntity postData = new UrlEncodedFormEntity(paramsList, "UTF-8");
				            Log.i(TAG, "post data:" + EntityUtils.toString(postData));
			    		}
			            // Only host and path are logged, so a query string in URL does not appear
			            // in the log.
			            Log.i(TAG, "Start requesting: " + httppost.getURI().getHost() + httppost.getURI().getPath());
			            HttpResponse  httpResponse = httpClient.execute(httppost);
			            HttpEntity responseEntity = httpResponse.getEntity();
			            
			            Integer statusCode = httpResponse.getStatusLine().getStatusCode();
						String rawResponse = FileHelper.readStream(responseEntity.getContent());
			            
			            map.put("statuscode", statusCode);
						map.put("rawresponse", rawResponse);
			            map.put("iggerror", IGGError.NoneError());
			        }
			        catch (Exception e) {
			            Log.w(TAG, "Exception occured: " + e.getMessage());
			            
			            map.put("statuscode", 0);
			            map.put("rawresponse",null);
			            map.put("iggerror", IGGError.systemError(e));
			        }
				httpClient.getConnectionManager().shutdown();
				return map;
			}

			protected void onPostExecute(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				int statusCode = ((Integer) map.get("statuscode")).intValue();
				IGGError iggError = ((IGGError) map.get("iggerror"));
				String rawResponse = null;
				if (map.get("rawresponse")!=null) {
					rawResponse = (String) map.get("rawresponse");
				}
				listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
			}
		};
		AsyncTaskSend.execute((Void) null);
    }

    /**
     * Form POST with the default 15000 ms socket timeout; CGIRequest and CGIGeneralRequest go
     * through this overload.
     */
    public void postRequest(final String URL,final HashMap<String, String> parameters,final GeneralRequestListener listener) {
    	postRequest(URL, parameters, SO_TIMEOUT_DELAY, listener);
    }

    /**
     * JSON POST with a 15000 ms connect timeout.
     */
    public void postJSONRequest(final String URL, final String jsonString, final GeneralRequestListener listener) {
    	postJSONRequest(URL, jsonString, SO_TIMEOUT_DELAY, listener);
    }
    
    /**
     * POSTs jsonString as the raw request body with Content-Type application/json over
     * HttpURLConnection. connectionTimeOut goes straight to setConnectTimeout, where 0 means no
     * limit; the read timeout is always CONNECTION_TIMEOUT_DELAY. Only HTTP 200 counts as success.
     */
    public void postJSONRequest(final String URL, final String jsonString,final int connectionTimeOut, final GeneralRequestListener listener) {
    	
    	AsyncTask AsyncTaskSend = new AsyncTask<Object, Integer, Object>() {
    		
    		// Copies the stream into memory with reads of up to 1024 bytes until read returns -1,
    		// then closes it and decodes the bytes with the platform default charset. A 2500-byte
    		// body might come in reads of 1024, 1024 and 452 bytes.
    		final String convertStreamToString(java.io.InputStream is) throws IOException {
    		    java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
    		    byte[] buffer = new byte[1024];
    	        int length = 0;
    	        while ((length = is.read(buffer)) != -1) {
    	            baos.write(buffer, 0, length);
    	        }
    	        is.close();
    	        String result = baos.toString();
    	        baos.close();
    	        return result;
    		}

    		protected Object doInBackground(Object... params) {
    			HttpURLConnection connection = null;
    			HashMap<String, Object> map = new HashMap<String, Object>();
		    	try {
		    		URL url = new URL(URL);
		    		// create connection
		    		connection = (HttpURLConnection)url.openConnection();
		    		connection.setConnectTimeout(connectionTimeOut);
		    		connection.setReadTimeout(CONNECTION_TIMEOUT_DELAY);
		    		connection.setRequestMethod("POST");
		    		connection.setRequestProperty("Content-Type", "application/json");
		    		connection.setDoOutput(true);
		    		connection.setDoInput(true);
		    		connection.setUseCaches(false);
		    		connection.setInstanceFollowRedirects(true);
		    		// Connects before the body is written; getOutputStream below then writes on
		    		// this open connection.
		    		connection.connect();

		    		Log.i(TAG, "postJSONRequest doInBackground params:" + jsonString);
		    		// write json data

					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					// A null jsonString throws here and is reported through the generic catch as a
					// systemError with status 0.
					dos.write(jsonString.getBytes("UTF-8"));
					dos.flush();
					dos.close();

		    		// getResponseCode completes the exchange and reads the status line, blocking
		    		// for up to the read timeout.
		    		int responseCode = connection.getResponseCode();
		    		 Log.i(TAG, "postJSONRequest responseCode:" + responseCode);
		    		 // Any other code, 201 or 204 included, is reported as status 0 with a
		    		 // systemError wrapping an empty Exception, so the real code appears only in
		    		 // the log line above.
		    		 if(responseCode == HttpURLConnection.HTTP_OK){
		    			 
		    			 map.put("statuscode", responseCode);
		                 
		                 String result = convertStreamToString(connection.getInputStream());
		                 Log.i(TAG, "postJSONRequest result:" + result);
		                 
						map.put("rawresponse", result);
			             map.put("iggerror", IGGError.NoneError());
			        } 
		    		 else {
		    			 map.put("statuscode", 0);
			             map.put("rawresponse",null);
			             map.put("iggerror", IGGError.systemError(new Exception()));
		             }    
		    		} 
		    		catch (MalformedURLException e) {
		    			e.printStackTrace();
		    			map.put("statuscode", 0);
    		            map.put("rawresponse",null);
    		            map.put("iggerror", IGGError.systemError(e));
		    		} 
		    		catch (Exception e) {
		    			e.printStackTrace();
		    			map.put("statuscode", 0);
    		            map.put("rawresponse",null);
    		            map.put("iggerror", IGGError.systemError(e));
		    		} finally {
		    			// disconnect runs on success and on failure; connection is still null only
		    			// if building the URL or openConnection threw.
		    			if(connection != null) {
		    				 connection.disconnect(); 
		    			}
		    		}
			        
				return map;
			}

			protected void onPostExecute(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				int statusCode = ((Integer) map.get("statuscode")).intValue();
				IGGError iggError = ((IGGError) map.get("iggerror"));
				String rawResponse = null;
				if (map.get("rawresponse")!=null) {
					rawResponse = (String) map.get("rawresponse");
				}
				listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
			}
		};
		AsyncTaskSend.execute((Void) null);
    }
    /**
     * POST CGI call whose listener receives the "0" member of the "result" object.
     */
    public void CGIRequest(
            final String URL, final HashMap<String, String> parameters,
            final CGIRequestListener listener) {
        CGIRequest(URL, parameters, false, listener);
    }
    
    /**
     * POST CGI call whose listener receives the whole "result" object.
     */
    public void CGIRequestForFlatStruct(
            final String URL, final HashMap<String, String> parameters,
            final CGIRequestListener listener) {
        CGIRequest(URL, parameters, true, listener);
    }
    /**
     * GET CGI call; it passes isFlatStruct false, so the listener receives the "0" member of
     * "result".
     */
    public void CGIGetRequestForFlatStruct(
            final String URL, final HashMap<String, String> parameters,
            final CGIRequestListener listener) {
        CGIGetRequest(URL, parameters, false, listener);
    }
    /**
     * GET CGI call; it passes isFlatStruct true, so the listener receives the whole "result"
     * object.
     */
    public void CGIGetRequest(
            final String URL, final HashMap<String, String> parameters,
            final CGIRequestListener listener) {
        CGIGetRequest(URL, parameters, true, listener);
    }
    
    /**
     * Runs a plain GET through the first getRequest overload and turns the reply into a JSON
     * result. The checks run in order: transport error, status other than 200, null body, body
     * shorter than 32 characters, JSON parse, then errCode. The first check that fails ends the
     * call with a null JSON and the raw body.
     */
    protected void CGIGetRequest(
			final String URL, final HashMap<String, String> parameters, final boolean isFlatStruct,
			final CGIRequestListener listener) {
getRequest(URL, parameters, new GeneralRequestListener() {
  public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {
      if (error.isOccurred()) {
          Log.e("CGIRequest", "CGIRequest failed responseString:" + responseString);
          listener.onCGIRequestFinished(error, null, responseString);
      } else if (statusCode != HttpStatus.SC_OK) {
          String description = "The response status code is "
                  + statusCode + "but not HttpStatus.SC_OK"; 
          Log.e(TAG, description);
          listener.onCGIRequestFinished(
                  IGGError.remoteError(null, description), null, responseString);
      } else if (responseString == null) {
          String description = "Can not read response content"; 
          Log.e(TAG, description);
          listener.onCGIRequestFinished(
                  IGGError.remoteError(null, description), null, responseString);
      } else if (responseString.length() < 32) {
          String description = "The length of response content is invalid. Actual length is: "
                  + responseString.length(); 
          Log.e(TAG, description);
          listener.onCGIRequestFinished(
                  IGGError.remoteError(null, description), null, responseString);
      } else {
    	  // The last 32 characters are dropped before parsing, so a 50-character body yields its
    	  // first 18 characters as the JSON text.
    	  String result = responseString.substring(0, responseString.length() - 32);
          Log.i(TAG, "result:" + result);
          try {
              JSONObject JSON = new JSONObject(result);
              // getString throws JSONException when errCode is missing and turns a numeric 0 into
              // "0", so {"errCode":0} and {"errCode":"0"} both count as success.
              String errCode = JSON.getString("errCode");
              if (!errCode.equals("0")) {
                  String description = "API error occured with code: "
                          + errCode; 
                  Log.e(TAG, description);
                  // A non-zero errCode yields a businessError that carries the parsed JSON, so
                  // callers can read the other fields of the failure reply.
                  listener.onCGIRequestFinished(
                          IGGError.businessError(null, description, JSON), null, responseString);
              } else {
            	  // For {"errCode":"0","result":{"0":{"uid":7}}} the flat form passes
            	  // {"0":{"uid":7}} and the nested form passes {"uid":7}. A missing "result" or
            	  // "0" member throws, and the catch below turns it into a remoteError.
            	  if(isFlatStruct){
            		  listener.onCGIRequestFinished(
                              IGGError.NoneError(), JSON.getJSONObject("result"), responseString);
            	  }else{
                      listener.onCGIRequestFinished(
                              IGGError.NoneError(), JSON.getJSONObject("result").getJSONObject("0"), responseString);
            	  }
              }
          } catch (JSONException e) {
              // Every JSON problem in this branch, bad syntax or a missing member, reaches the
              // listener as a remoteError wrapping the exception.
              listener.onCGIRequestFinished(IGGError.remoteError(e), null, responseString);
          }
      }
  }
});
}

    /**
     * Same checks and JSON handling as CGIGetRequest, but the call is a form POST through
     * postRequest with the default 15000 ms timeout.
     */
    protected void  CGIRequest(
			final String URL, final HashMap<String, String> parameters, final boolean isFlatStruct,
			final CGIRequestListener listener) {
        postRequest(URL, parameters, new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(
                    IGGError error,
                    Integer statusCode,
                    String responseString) {
                if (error.isOccurred()) {
                    Log.e("CGIRequest", "CGIRequest failed responseString:" + responseString);
                    listener.onCGIRequestFinished(error, null, responseString);
                } else if (statusCode != HttpStatus.SC_OK) {
                    String description = "The response status code is "
                            + statusCode + "but not HttpStatus.SC_OK"; 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else if (responseString == null) {
                    String description = "Can not read response content"; 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else if (responseString.length() < 32) {
                    String description = "The length of response content is invalid. Actual length is: "
                            + responseString.length(); 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else {
                	String result = responseString.substring(0, responseString.length() - 32);
                    // Only the length of the stripped text is logged here, not its content.
                    Log.i(TAG, "result: " + result.length() + " characters");
                    try {
                        JSONObject JSON = new JSONObject(result);
                        String errCode = JSON.getString("errCode");
                        if (!errCode.equals("0")) {
                            String description = "API error occured with code: "
                                    + errCode; 
                            Log.e(TAG, description);
                            listener.onCGIRequestFinished(
                                    IGGError.businessError(null, description, JSON), null, responseString);
                        } else {
                        	if(isFlatStruct){
                        		listener.onCGIRequestFinished(
                                        IGGError.NoneError(), JSON.getJSONObject("result"), responseString);
                        	}else{
                                listener.onCGIRequestFinished(
                                        IGGError.NoneError(), JSON.getJSONObject("result").getJSONObject("0"), responseString);
                        	}
                        }
                    } catch (JSONException e) {
                        listener.onCGIRequestFinished(IGGError.remoteError(e), null, responseString);
                    }
                }
            }
        });
	}
    
    /**
     * POST CGI call that does not look at errCode: after the status, null and length checks it
     * drops the 32-character tail and hands the whole parsed object to the listener.
     */
    public void CGIGeneralRequest(
            final String URL, final HashMap<String, String> parameters,
            final CGIRequestListener listener) {
        postRequest(URL, parameters, new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(
                    IGGError error,
                    Integer statusCode,
                    String responseString) {
                if (error.isOccurred()) {
                    listener.onCGIRequestFinished(error, null, responseString);
                } else if (statusCode != HttpStatus.SC_OK) {
                    String description = "The response status code is "
                            + statusCode + "but not HttpStatus.SC_OK"; 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else if (responseString == null) {
                    String description = "Can not read response content"; 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else if (responseString.length() < 32) {
                    String description = "The length of response content is invalid. Actual length is: "
                            + responseString.length(); 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else {
                	String result = responseString.substring(0, responseString.length() - 32);
                    Log.i(TAG, "CGIGeneralRequest result:" + result);
                    try {
                        JSONObject JSON = new JSONObject(result);
                        listener.onCGIRequestFinished(
                                IGGError.NoneError(), JSON, responseString);
                    } catch (JSONException e) {
                        // A parse failure here is reported as a systemError, whereas CGIRequest
                        // and CGIGetRequest report the same case as a remoteError.
                        listener.onCGIRequestFinished(IGGError.systemError(e), null, responseString);
                    }
                }
            }
        });
    }
    /**
     * GET counterpart of CGIGeneralRequest, using the first getRequest overload, with the same
     * checks and the same systemError on bad JSON.
     */
    public void CGIGeneralGetRequest(
            final String URL, final HashMap<String, String> parameters,
            final CGIRequestListener listener) {
        getRequest(URL, parameters, new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(
                    IGGError error,
                    Integer statusCode,
                    String responseString) {
                if (error.isOccurred()) {
                    listener.onCGIRequestFinished(error, null, responseString);
                } else if (statusCode != HttpStatus.SC_OK) {
                    String description = "The response status code is "
                            + statusCode + "but not HttpStatus.SC_OK"; 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else if (responseString == null) {
                    String description = "Can not read response content"; 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else if (responseString.length() < 32) {
                    String description = "The length of response content is invalid. Actual length is: "
                            + responseString.length(); 
                    Log.e(TAG, description);
                    listener.onCGIRequestFinished(
                            IGGError.remoteError(null, description), null, responseString);
                } else {
                	String result = responseString.substring(0, responseString.length() - 32);
                    Log.i(TAG, "CGIGeneralRequest result:" + result);
                    try {
                        JSONObject JSON = new JSONObject(result);
                        listener.onCGIRequestFinished(
                                IGGError.NoneError(), JSON, responseString);
                    } catch (JSONException e) {
                        listener.onCGIRequestFinished(IGGError.systemError(e), null, responseString);
                    }
                }
            }
        });
    }
    
    /**
     * Uploads the file at pathToOurFile as a multipart/form-data POST. The file is sent under
     * fileParameterName with newFileName as its file name, plus one text part per entry of
     * parameters. Timeouts are fixed at 15000 ms for connect and read. parameters and newFileName
     * must not be null: either one throws inside the try and is reported as a systemError with
     * status 0.
     */
    public void postFileRequest(
            final String URL,
            final String pathToOurFile,
            final String newFileName,
            final String fileParameterName,
            final HashMap<String, String> parameters,
            final GeneralRequestListener listener) {
    	
    	AsyncTask AsyncTaskSend = new AsyncTask<Object, Integer, Object>() {
    		protected Object doInBackground(Object... params) {
			    
    			HttpClient httpClient = new DefaultHttpClient();
			    
			    httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
	    		httpClient.getParams().setParameter("Content-Encoding", "UTF-8");
	    		httpClient.getParams().setParameter("; charset=", "UTF-8");
	    		httpClient.getParams().setParameter("US-ASCII", "UTF-8");
	    	    httpClient.getParams().setIntParameter("http.connection.timeout", CONNECTION_TIMEOUT_DELAY);
			    Log.i(TAG, "getRequest timeOut:" + SO_TIMEOUT_DELAY);
			    httpClient.getParams().setIntParameter("http.socket.timeout", SO_TIMEOUT_DELAY);
			    
			    HashMap<String, Object> map = new HashMap<String, Object>();
		    	try {
		    		Log.i(TAG, pathToOurFile);
		    		Log.i(TAG, fileParameterName);
					Log.i(TAG, newFileName);
		            HttpPost httppost = new HttpPost(URL);
		            // Creating the File does not check that it exists; a missing file only
		            // surfaces when the entity is written during execute, and it lands in the
		            // catch.
		            File file = new File(pathToOurFile);
     
                    MultipartEntity mpEntity = new MultipartEntity();
                    for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    	// Each text part is encoded as UTF-8.
                    	mpEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName(HTTP.UTF_8)));
                    }
                    // The text after the last dot becomes the FileBody mime type argument:
                    // "photo.jpg" gives "jpg". A name with no dot gives the whole name, since
                    // lastIndexOf returns -1 and the index becomes 0.
                    int index = newFileName.lastIndexOf(".") + 1;
            		String ext = newFileName.substring(index);
            		Log.i(TAG, "postFileRequest mimeType:" + ext);
                    // The part carries newFileName as its file name, not the name of the file on
                    // disk.
                    ContentBody cbFile = new FileBody(file, newFileName,ext, HTTP.UTF_8);
                    mpEntity.addPart(fileParameterName, cbFile);
                    httppost.setEntity(mpEntity);
     
                    
                    
                    Log.i(TAG, "postFileRequest executing request " + httppost.getRequestLine());
		            HttpResponse  httpResponse = httpClient.execute(httppost);
		            HttpEntity responseEntity = httpResponse.getEntity();
		            
		            Integer statusCode = httpResponse.getStatusLine().getStatusCode();
					// The body is read as text whatever the status, as in getRequest.
					String rawResponse = FileHelper.readStream(responseEntity.getContent());
					
					Log.e(TAG, "postFileRequest rawResponse" + rawResponse);
		            map.put("statuscode", statusCode);
					map.put("rawresponse", rawResponse);
		            map.put("iggerror", IGGError.NoneError());
		        }
		        catch (Exception e) {
		            Log.w(TAG, "Exception occured: " + e.getMessage());
		            
		            map.put("statuscode", 0);
		            map.put("rawresponse",null);
		            map.put("iggerror", IGGError.systemError(e));
		        } 
				httpClient.getConnectionManager().shutdown();
				return map;
			}

			protected void onPostExecute(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				int statusCode = ((Integer) map.get("statuscode")).intValue();
				IGGError iggError = ((IGGError) map.get("iggerror"));
				String rawResponse = null;
				if (map.get("rawresponse")!=null) {
					rawResponse = (String) map.get("rawresponse");
				}
				
				listener.onGeneralRequestFinished(iggError, statusCode, rawResponse);
			}
		};
		AsyncTaskSend.execute((Void) null);
    }
    
    /**
     * Downloads httpURL with HttpURLConnection. Only when the reported content type is exactly
     * "application/octet-stream" does it write the stream through FileHelper.writeSDFromInput with
     * path and fileName. Connect and read timeouts are both 15000 ms.
     */
    public void DownloadFileRequest(final String httpURL, final String fileName, final String path,
            final DownloadRequestListener listener) {
    	AsyncTask AsyncTaskSend = new AsyncTask<Object, Integer, Object>() {
    		protected Object doInBackground(Object... params) {
			    
    			InputStream inputStream = null;
    			HashMap<String, Object> map = new HashMap<String, Object>();
		    	try {
		    		 URL myFileUrl = new URL(httpURL);
		    		 HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
					 conn.setConnectTimeout(SO_TIMEOUT_DELAY);
					 conn.setReadTimeout(CONNECTION_TIMEOUT_DELAY);
		    		 // getInputStream sends the request and throws an IOException for error
		    		 // statuses such as 404; the IOException catch below reports it as a
		    		 // systemError.
		    		 inputStream = conn.getInputStream();
		    		 
		    		 Log.i(TAG, "getContentType=>"+conn.getContentType());
		    		 // The comparison is exact, so any other type, or this type with parameters
		    		 // appended after a semicolon, takes the else branch and produces no file.
		    		 if("application/octet-stream".equals(conn.getContentType())){
		    			 if(inputStream!=null){
		    				File file = FileHelper.writeSDFromInput(path,fileName,inputStream);
				    		 // A null return from writeSDFromInput is treated as a failed write,
				    		 // yet error stays NoneError, so callers must test the file argument.
				    		 if(file==null){
					            map.put("file", null);
				    			map.put("rawresponse", "download file failed");
					            map.put("iggerror", IGGError.NoneError());
				    		 }else{
				    			map.put("file", file);
				    			map.put("rawresponse", "success");
					            map.put("iggerror", IGGError.NoneError());
				    		 }
		    			 }else {
				    		 map.put("file", null);
			    			 map.put("rawresponse", "inputStream is null");
				    		 map.put("iggerror", IGGError.NoneError());
			    		 }
		    		 }else{
		    			 map.put("file", null);
		    			 map.put("rawresponse", "download file failed,ContentType:text/html");
			    		 map.put("iggerror", IGGError.NoneError());
		    		 }
		        }
		    	catch (MalformedURLException e) {
		    		 Log.e(TAG, "MalformedURLException occured: " + e.getMessage());
			            
		            map.put("file", null);
		            map.put("rawresponse",e.getMessage());
		            map.put("iggerror", IGGError.systemError(e));
				} catch (IOException e) {
			        Log.e(TAG, "IOException occured: " + e.getMessage());
		            
		            map.put("file", null);
		            map.put("rawresponse",e.getMessage());
		            map.put("iggerror", IGGError.systemError(e));
				}finally{
				    // Closing runs on every path. If close itself throws, the entries written by
				    // the try are replaced with a systemError, even after a successful write.
				    try {
				    	if(inputStream!=null){
				    		inputStream.close();
				    	}
					} catch (IOException e) {
						Log.e(TAG, "inputStream occured: " + e.getMessage());
			            
			            map.put("file", null);
			            map.put("rawresponse",e.getMessage());
			            map.put("iggerror", IGGError.systemError(e));
					}
				}
		    	
				return map;
			}

			protected void onPostExecute(Object result) {
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				IGGError iggError = ((IGGError) map.get("iggerror"));
				String rawResponse = null;
				if (map.get("rawresponse")!=null) {
					rawResponse = (String) map.get("rawresponse");
				}
				File file = null;
				if (map.get("file")!=null) {
					file = (File) map.get("file");
				}
				listener.onDownloadRequestFinished(iggError, rawResponse, file);
			}
		};
		AsyncTaskSend.execute((Void) null);
    }
    
   
}
