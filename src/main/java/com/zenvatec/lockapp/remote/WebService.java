/*
 * Base class that sends requests to the backend and returns each reply body as text. doHttpPost
 * sends a URL-encoded form, doHttpPostWithFile sends a multipart form with one file plus the
 * current user's credentials, and doHttpGet sends a bare GET. All three share the base URL, the
 * timeouts and the retry loop. Each try builds a fresh client, reads the whole body line by line
 * and shuts the client down, and a ClientProtocolException or IOException just starts the next
 * try. After five failed tries the result is the empty string, so callers cannot tell a network
 * failure from an empty reply.
 */
package com.zenvatec.lockapp.remote;

import com.zenvatec.lockapp.controller.UserController;
import com.parse.entity.mime.HttpMultipartMode;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.FileBody;
import com.parse.entity.mime.content.StringBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

abstract public class WebService
{
	/**
	 * The base URL comes from the "lockapp.webServiceDomain" system property, or the default when
	 * it is unset. Paths are appended with no separator, so the base must end with "/"; for
	 * example, "users/login" yields the base followed by "users/login".
	 */
	private final String webServiceDomain = System.getProperty("lockapp.webServiceDomain", "https://api.example/web-services/");
	/**
	 * With 8000 ms for connecting and 8000 ms per stalled read, five failing tries can block the
	 * calling thread for 80 s or more.
	 */
	private final int MAX_TRIES = 5;
	
	protected String doHttpPost(ArrayList<NameValuePair> postVariables, String webService)
	{
		String res = "";
		
		// Each pass is a complete, independent attempt. Only the two caught exception types lead
		// to another try; any other exception leaves the method at once.
		for(int tries = 0; tries < MAX_TRIES; tries++)
		{
			//8 seconds timeout
			int timeoutConnection = 8000;
	 		int timeoutSocket = 8000;
	
	 		try
			{
	 			res = "";  // a reply cut off by a failed try is not kept
	 			HttpParams httpParameters = new BasicHttpParams();
	 	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	 	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	 			
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
	
				HttpPost httpPost = new HttpPost(webServiceDomain + webService);
	
				// The form pairs are encoded as UTF-8, so non-ASCII names and messages are sent
				// intact.
				UrlEncodedFormEntity data = new UrlEncodedFormEntity(postVariables, "UTF-8");
				
				httpPost.setEntity(data);
	
				HttpResponse response = httpClient.execute(httpPost);
				
				HttpEntity entity = response.getEntity();
				
				BufferedReader b = new BufferedReader(new InputStreamReader(entity.getContent()));
				
				String line = "";
				
				while ((line = b.readLine()) != null)
				{
					// Every line, including the last, gets "\n" appended, so a reply of "ok" comes
					// back as "ok\n". Callers that compare the text must trim it or allow for the
					// newline.
					res += line + "\n";
				}
	
				b.close();
				
				entity.consumeContent();
				
				// A new client is built on every try, so this shutdown releases the connections of
				// the client that just succeeded.
				httpClient.getConnectionManager().shutdown();
				
				break;  //It was successful, we do not need to keep on trying.
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return (res);
	}

	protected String doHttpPostWithFile(String webService, File file)
	{
		String res = "";
		
		for(int tries = 0; tries < MAX_TRIES; tries++)
		{
			//8 seconds timeout
			int timeoutConnection = 8000;
	 		int timeoutSocket = 8000;

			try
			{
				res = "";  // a reply cut off by a failed try is not kept
				HttpParams httpParameters = new BasicHttpParams();
	 	        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	 	        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				
				  MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				  // The file part is named by POST_FIELD_PROFILE_PICTURE and given an empty MIME
				  // type string. The credentials are read again from UserController on each try.
				  entity.addPart(Codes.POST_FIELD_PROFILE_PICTURE, new FileBody(file, ""));
				  entity.addPart(Codes.POST_FIELD_ID, new StringBody(UserController.getCurrentUserId()));
				  entity.addPart(Codes.POST_FIELD_PASSWORD, new StringBody(UserController.getCurrentPassword()));
				
				  HttpClient httpClient = new DefaultHttpClient(httpParameters);
				  HttpPost httpPost = new HttpPost(webServiceDomain + webService);
				  httpPost.setEntity(entity);
				  HttpResponse response = httpClient.execute(httpPost);
					
					BufferedReader b = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					
					String line = "";
					
					while ((line = b.readLine()) != null)
					{
						res += line + "\n";
					}
		
					b.close();
					
					// Here entity is the outgoing multipart body, not the response entity.
					entity.consumeContent();
					
					httpClient.getConnectionManager().shutdown();

					break; //It was successful, we do not need to keep on trying
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace(); 
				} 
			}

		return (res);
	}
	
	protected String doHttpGet(String webService)
	{
		String res = "";
		
		for(int tries = 0; tries < MAX_TRIES; tries++)
		{
			//8 seconds timeout
			int timeoutConnection = 8000;
			int timeoutSocket = 8000;

				try
				{
					res = "";  // a reply cut off by a failed try is not kept
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

					HttpClient httpClient = new DefaultHttpClient(httpParameters);
	
					// A GET sends no body and no credentials, so anything the endpoint needs must
					// be in the path, for example the output of sufixURL().
					HttpGet httpGet = new HttpGet(webServiceDomain + webService);
	
					HttpResponse response = httpClient.execute(httpGet);
					
					HttpEntity entity = response.getEntity();
					
					BufferedReader b = new BufferedReader(new InputStreamReader(entity.getContent()));
					
					String line = "";
					
					while ((line = b.readLine()) != null)
					{
						res += line + "\n";
					}
	
					b.close();
					entity.consumeContent();
					
					httpClient.getConnectionManager().shutdown();
					
					break; //It was successful, we do not need to keep on trying
						
				}
				catch (ClientProtocolException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				} 
		}
		return (res);
	}

	protected String sufixURL()
	{
		// Joins the id and password with "/", so id "u1" and password "p1" give "u1/p1", a form
		// that can be appended to a GET path.
		return (UserController.getCurrentUserId() + "/" + UserController.getCurrentPassword());
	}
}
