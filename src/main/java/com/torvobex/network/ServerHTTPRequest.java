package com.torvobex.network;

import android.util.Log;

import com.torvobex.utils.RunOnMainThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that runs HTTP GET and POST calls either synchronously or as queued background tasks.
 * At most MAX_THREADS tasks run at once, and the OnThread variants hand results to the listener
 * through RunOnMainThread.
 */
public class ServerHTTPRequest {
    /**
     * Class instance
     */
    private volatile static ServerHTTPRequest __instance;

    /* lock simulation of synchronized statement */
    private Object lock = new Object();

    /**
     * Cap on worker threads running at once; the dispatcher blocks when the count reaches it.
     */
    private static final int MAX_THREADS=5;
    private final AtomicInteger mnThreadCount = new AtomicInteger(0);
    /**
     * Set true only by the dispatcher thread. Nothing in this class sets it false, so the
     * dispatcher runs for the life of the process.
     */
    private boolean mbQueueThreadRunning=false;
    /**
     * Copy-on-write list so that callers adding tasks and the dispatcher removing them can work
     * from different threads.
     */
    private CopyOnWriteArrayList<Runnable>mThreadQueue = new CopyOnWriteArrayList<Runnable>();
    private Lock mCondLock= new ReentrantLock();
    private Lock mCondQueueLock= new ReentrantLock();
    /**
     * Each condition has its own lock. One is signalled when a worker finishes, the other when a
     * task is queued.
     */
    private Condition mThreadFinishedCond = mCondLock.newCondition();
    private Condition mQueueReadyCond = mCondQueueLock.newCondition();

    /**
     * Http Data Received listener
     */
    public interface HTTPDataReceivedListener{
        /**
         * Call back function when data is received via URL. Data is a String
         * @param url       - The URL sent in the Request
         * @param data      - Data to be retrieved
         */
        void dataReceived(String url, String data);

        /**
         * Call back function when data is received via URL. Data is a Json Object
         * @param url - The URL sent in the Request
         * @param jsonData   - Data to be retrieved
         */
        void jsonDataReceived(String url, HashMap<String, Object> jsonData);

        /**
         * Call back function fired when error occur on server request
         * @param url
         * @param errorCode
         * @param errorDesc
         */
        void dataError(String url, int errorCode, String errorDesc);
    }
    /**
     * Starts the dispatcher thread, so the first getInstance call also starts background work.
     */
    private ServerHTTPRequest(){
        queueThreadHandler();
    }

    /**
     * Return a ServerHTTPRequest object
     * @return      = ServerHTTPRequest object
     */
    public static ServerHTTPRequest getInstance(){
        if (__instance == null) {
            __instance = new ServerHTTPRequest();
        }

        return __instance;
    }

    /**
     * Execute a post request on a thread. The result is a Json HashMap data on the method
     * jsonDataReceived
     * @param url                   - URL to post
     * @param postData              - Post data
     * @param headerData            - HTTP header data
     * @param listener              - Listener to result call back
     */
    public void JSON_POSTOnThread(final String url,
                                  final HashMap<String,String>postData,
                                  final HashMap<String,String>headerData,
                                  final HTTPDataReceivedListener listener){

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> jsonData;
                jsonData = JSON_POST(url, postData, headerData);
                if (jsonData != null)
                    notifyJsonDataReceived(listener, url, jsonData);
                else{
                    // Every failure (non-200 status, network error or unparsable body) is reported
                    // as code -1 with an empty description.
                    notifyDataError(listener,url,-1,"");
                }
            }
        };

        addToThreadQueue(runnable);
    }

    /**
     * Execute an http POST request on a thread. The result is supply via the
     * HTTPDataReceivedListener.dataReceived method
     * @param url           - URL string to execute
     * @param postData      - POST data
     * @param headerData    - Header data
     * @param listener      - Callback listener
     */
    public void POSTOnThread(final String url,
                             final HashMap<String,String>postData,
                             final HashMap<String,String>headerData,
                             final HTTPDataReceivedListener listener){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String strData;
                strData = POST(url,postData,headerData);
                if(strData!=null)
                    notifyDataReceived(listener,url,strData);
                else
                    notifyDataError(listener,url,-1,"");
            }
        };

        addToThreadQueue(runnable);
    }

    /**
     * Execute an http GET request on a thread. The result is a string supply via the
     * HTTPDataReceivedListener.dataReceived method
     *
     * @param url   - URL to execute
     * @param listener - Listener to result call back
     */
    public void GETOnThread(final String url,
                            final HTTPDataReceivedListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String strData;
                // GET returns null for a failed request (an error status, a network error or a
                // bad URL) and when reading the body runs out of memory; both reach dataError.
                strData = GET(url);
                if (strData != null)
                    notifyDataReceived(listener, url, strData);
                else
                    notifyDataError(listener, url, -1, "");
            }
        };

        addToThreadQueue(runnable);

    }
    /**
     * Execute an http GET request on a thread. The result is a Json Object supply via the
     * HTTPDataReceivedListener.jsonDataReceived method
     *
     * @param url   - URL to execute
     * @param listener - Listener to result call back
     */
    public void JSON_GETOnThread(final String url,
                                 final HTTPDataReceivedListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> jsonData;
                // JSON_GET yields null for a failed request, so such requests reach dataError.
                jsonData = JSON_GET(url);
                if (jsonData != null) {
                    notifyJsonDataReceived(listener, url, jsonData);
                }
                else {
                    notifyDataError(listener,url,-1,"");
                }
            }
        };
        addToThreadQueue(runnable);
    }

    /**
     * Synchronously Execute JSON Get request
     * @param url   - URL of the request to execute.
     * @return      - Json Object from url
     */
    public HashMap<String,Object>JSON_GET(String url){
        // Null when the request failed or the body is not a JSON object or array.
        HashMap<String,Object>jsonData=null;
        String strData;
        strData = GET(url);
        if(strData!=null){
            jsonData = parseHashJSonDataEx(strData);
        }
        return jsonData;

    }

    /**
     * Synchronously execute JSON POST request
     * @param url           - Server url to post to
     * @param postData      - Post data to post to server
     * @param headerData    - Auth header data
     *
     * @return              - All items in a ArrayList<HashMap<K,V>> -obtained from response string
     */
    public List<HashMap<String,Object>> JSON_ARRAY_POST(String url,
                                                     HashMap<String,String>postData,
                                                     HashMap<String,String>headerData){
        List<HashMap<String,Object>> jsonData = null;
        String strData;
        strData = POST(url, postData, headerData);
        if(strData!=null) {
            // The response must be an object with an "items" array, otherwise the result is null.
            jsonData = parseHashJSonData(strData);
        }

        return jsonData;
    }
    /**
     * Synchronously execute JSON POST request
     * @param url           - Server url to post to
     * @param postData      - Post data to post to server
     * @param headerData    - Auth header data
     * @return              - Response data in a HashMap<Key,Object> Items where -K is a
     *                          String type,V-Object type. Object may in turn be a array of HashMaps or
     *                      a HashMap item
     */
    public HashMap<String,Object> JSON_POST(String url,
                                            HashMap<String,String>postData,
                                            HashMap<String,String>headerData){
        HashMap<String,Object> jsonData = null;
        String strData;
        strData = POST(url, postData, headerData);
        if(strData!=null) {
            jsonData = parseHashJSonDataEx(strData);
        }

        return jsonData;
    }

    /**
     * Synchronously execute a POST request on server.
     * @param url           - Server url to post to
     * @param postData      - key & value pair to be post -HashMap
     * @param headerData    - Auth header data
     * @return              - response data as string
     */
    public String POST(String url,
                       HashMap<String,String>postData,
                       HashMap<String,String>headerData){
        String strReturn=null;
        int statusCode=0;
        if( url==null )
            return null;

        // A new client is built per call, with HTTP/1.1 and TCP_NODELAY so small requests are sent
        // without batching delay, and shut down when the call ends.
        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Disable Nagle's algorithm
        HttpConnectionParams.setTcpNoDelay(httpParams,true);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        // Set before the caller's headers. An Accept-Encoding entry in headerData replaces it,
        // because setHeader overwrites headers of the same name.
        httpPost.setHeader("Accept-Encoding","gzip");

        /* set header header */
        if(headerData!=null){
            Iterator it= headerData.keySet().iterator();
            String key;
            String value;
            while(it.hasNext()){
                key =(String)it.next();
                value = headerData.get(key);
                httpPost.setHeader(key,value);
            }
        }

        /* Set POST data*/
        if (postData != null) {
            // Capacity 2 is only the initial size; the list grows for any number of fields.
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
            BasicNameValuePair valuePair;

            String key;
            Iterator it = postData.keySet().iterator();
            while (it.hasNext()) {
                key = (String) it.next();
                valuePair = new BasicNameValuePair(key, postData.get(key));
                nameValuePair.add(valuePair);
            }

            // Encoding POST data
            try {
                // If encoding fails, the entity is not set and the request goes out without a
                // body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // log exception
                e.printStackTrace();
            }
        }

        // Send the request.
        InputStream input=null;
        try {
            HttpResponse response =  httpClient.execute(httpPost);
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            statusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success. Any other status, including other 2xx codes,
            // returns null.
            if(statusCode==200){

                input = response.getEntity().getContent();
                // The body is unzipped only when the response says gzip; sending the request
                // header alone does not change handling.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    input = new GZIPInputStream(input);
                }

                strReturn = inputStreamToString(input);
            }
            else{
                strReturn=null;
            }
        }catch(ClientProtocolException exp){
            exp.printStackTrace();
        }catch(IOException exp){
            exp.printStackTrace();
        }catch (IllegalStateException exp){
            exp.printStackTrace();
        }finally {
            try { if (input != null) input.close(); } catch (IOException exp) {}
            httpClient.getConnectionManager().shutdown();
        }

        return strReturn;
    }

    /**
     * Get the result of an http request to a URL
     * @param urlString - URL to execute GET request
     * @return - data from GET request
     */
    public String GET(String urlString){
        // Returns null when reading the body runs out of memory, and for non-200 responses, bad
        // URLs and IO errors.
        InputStream is = null;
        String returnString =null;
        HttpsURLConnection httpsConnection=null;
        HttpURLConnection httpConnection=null;
        URL url;

        try {
            // MalformedURLException is an IOException, so an invalid URL is caught below and
            // returns null.
            url = new URL(urlString);

            /* Check for protocol type */
            if(url.getProtocol().toLowerCase().equals("https")){

                httpsConnection =(HttpsURLConnection) url.openConnection();
                httpsConnection.setRequestMethod("GET");
                if(httpsConnection.getResponseCode() != HttpsURLConnection.HTTP_OK){
                    returnString = null;
                }
                else {
                    is = httpsConnection.getInputStream();
                    returnString = inputStreamToString(is);
                }
            }
            else{
                httpConnection=(HttpURLConnection) url.openConnection();
                httpConnection.setRequestMethod("GET");
                // HttpsURLConnection.HTTP_OK is the same 200 constant inherited from
                // HttpURLConnection.
                if(httpConnection.getResponseCode() != HttpsURLConnection.HTTP_OK){
                    Integer respCode = httpConnection.getResponseCode();
                    Log.d("ServerHTTPRequest", "URL # " + urlString + " GET response error ## " + respCode.toString());
                    returnString = null;
                }
                else {
                    is = httpConnection.getInputStream();
                    returnString = inputStreamToString(is);
                }
            }

        }catch(ClientProtocolException exp){
        }catch(IOException exp){
        }catch (IllegalStateException exp){
        }finally {
            // The stream and the connection are released whatever the outcome.
            try { if (is != null) is.close(); } catch (IOException exp) {}
            if (httpsConnection != null) httpsConnection.disconnect();
            if (httpConnection != null) httpConnection.disconnect();
        }
        return returnString;
    }
    /**
     * Read the whole stream into a string.
     * @param is        - Inputstream to read
     * @return          - Stream as a string, null when out of memory
     */
    private String inputStreamToString(InputStream is){
        String str=null;
        try {
            // "\A" matches only the start of input, so the single token is the whole stream and an
            // empty stream gives "". Scanner decodes with the platform default charset.
            Scanner scanner = new Scanner(is).useDelimiter("\\A");
            str = scanner.hasNext() ? scanner.next() : "";
        }
        catch (OutOfMemoryError exp){
            Log.d("ServerRequests", "Input Stream " + exp.getMessage());
        }
        return str;
    }
    private String inputStreamToStringEx(InputStream is){
        // Reads in 4096-char chunks and decodes as UTF-8 whatever the response declares.
        final char[] buffer = new char[4096];
        InputStreamReader in = null;
        StringWriter strWriter=null;
        try {
            in = new InputStreamReader(is, "UTF8");
            strWriter = new StringWriter();
            int n = 0;
            while ( -1 != (n = in.read(buffer)) ){
                strWriter.write(buffer, 0, n);
            }

        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strWriter.toString();
    }
    /**
     * Implementation of Md5 algorithm
     * Hash a message using MD5 algorithm
     * @param in    - plain text message to hash
     * @return      - MD 5 hash text.
     */
    public String md5(String in) {

        /* lock(synchronized) simulation statement */
        synchronized (lock){
            // The whole computation runs under one lock, so concurrent callers hash one at a time.
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.reset();
                // getBytes uses the platform default charset, and a null input throws
                // NullPointerException.
                digest.update(in.getBytes());
                byte[] a = digest.digest();
                int len = a.length;
                // Two hex digits per byte, so the 16-byte MD5 digest gives 32 characters.
                StringBuilder sb = new StringBuilder(len << 1);
                for (int i = 0; i < len; ++i) {
                    // Masking with 0xf0 and 0x0f avoids sign extension of negative bytes. For
                    // example, byte 0x0a gives "0a", keeping the leading zero, with lowercase
                    // letters.
                    sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                    sb.append(Character.forDigit(a[i] & 0x0f, 16));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // Reached only when MD5 is unavailable.
        return null;
    }

    /**
     * Method unpackBuffer.
     *
     * @param inStream - gzip compressed stream
     * @return
     */
    private String unpackBuffer(InputStream inStream) {

        Reader in = null;
        StringWriter strWriter = null;
        String charset = "UTF-8";

        try {
            int nChar = 0;
            // 10240-char buffer; the loop stops once read returns 0 or less.
            char[] data = new char[1024 * 10];
            in = new InputStreamReader(new GZIPInputStream(inStream),charset);
            strWriter = new StringWriter();
            while ((nChar = in.read(data)) > 0)
                strWriter.write(data, 0, nChar);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) { // when data is large
            // Out of memory gives "" rather than partial data.
            return "";
        } finally {
            try {
                if (strWriter != null)
                    strWriter.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return strWriter.toString();
    }

    /**
     * Expects a top-level object holding an "items" array. A bare array or a missing key gives
     * null.
     */
    private List<HashMap<String,Object>> parseHashJSonData(String buffer) {
        JSONObject jsonObject=null;
        List<HashMap<String,Object>>sData;
        JSONArray jSonArr = null;

        try {
            jsonObject = new JSONObject(buffer);
            if (jsonObject != null)
               jSonArr = jsonObject.getJSONArray("items");
        }catch (JSONException exp) {
            return null;
        }
        catch (NumberFormatException exp) {
            return null;
        }catch (OutOfMemoryError exp) {
            return null;
        }

         sData= parseJsonArray(jSonArr);
         return sData;
    }

    private HashMap< String,Object> parseHashJSonDataEx(String buffer) {
        HashMap<String,Object>sData=null;
        JSONObject jObject=null;

        try {
            // Trim first so that leading whitespace does not hide a top-level '['.
            buffer = buffer.trim();

            if (buffer.startsWith("[")) {
                // A top-level array is wrapped as an object, so callers find it under "items". For
                // example, "[1,2]" becomes {"items":[1,2]}.
                buffer = "{\"items\":" + buffer;
                buffer += "}";
            }
            jObject = new JSONObject(buffer);

        } catch (JSONException exp) {
            Log.d("ServerHTTPRequest", exp.getMessage());
            return null;
        } catch (NumberFormatException exp) {
            Log.d("ServerHTTPRequest",exp.getMessage());
            return null;
        } catch (OutOfMemoryError exp) {
            Log.d("ServerHTTPRequest","Out of Memory");
            return null;
        }
        catch (Exception exp) {
            // Any other exception, including a null buffer, also yields null.
            Log.d("ServerHTTPRequest",exp.getMessage());
            return null;
        }
        sData = parseJsonObject(jObject);
        return sData;
    }
   /**
     * Method parseJsonArray.
     *
     * @param jSonArr
     * @return List<HashMap<String, Object>>
     */


    private List<HashMap<String,Object>> parseJsonArray(JSONArray jSonArr){
        // Every element must be a JSON object; a primitive element makes getJSONObject throw and
        // the whole result becomes null. Nested arrays become Lists and nested objects HashMaps.
        // Other values stay as org.json returns them, including JSONObject.NULL.
        List<HashMap<String,Object>>sData=null;
        String attrib;

        try{
            sData= new ArrayList<HashMap<String,Object>>();
            for (int i = 0; i < jSonArr.length(); i++) {

                JSONObject obj = jSonArr.getJSONObject(i);
                JSONArray names = obj.names();

                // An empty object has no names and becomes an empty map.
                int len = names==null ? 0 : names.length();
                HashMap<String, Object> data = new HashMap<>();

                /* set data attributes */
                JSONArray jarr=null;
                JSONObject jObj=null;
                HashMap<String,Object>item=null;
                for (int j = 0; j < len; j++) {
                    attrib = names.getString(j);

                    /* check if a data item is another json array*/
                    if(obj.get(attrib) instanceof JSONArray) {
                        jarr = obj.getJSONArray(attrib);
                        List<HashMap<String,Object>> arrItemsList = parseJsonArray(jarr);
                        data.put(attrib,arrItemsList);
                    }
                    /*check if data item is a json object*/
                    else if(obj.get(attrib) instanceof JSONObject){
                        jObj = obj.getJSONObject(attrib);
                        item = parseJsonObject(jObj);
                        data.put(attrib,item);
                    }
                    else{
                        data.put(attrib, obj.get(attrib));
                    }
                }

                sData.add(data);
            }
        }catch (JSONException exp){
            sData=null;
        }
        return sData;
    }

    /**
     * Converts one object recursively. Nested arrays go through parseJsonArray, so an array of
     * primitives inside becomes a null entry in the map.
     */
    private HashMap<String,Object>parseJsonObject(JSONObject obj){
        HashMap<String,Object>data=null;
        String attrib;
        try {
            // An empty object has no names, so names() is null and the catch-all below returns
            // null instead of an empty map.
            JSONArray names = obj.names();

            int len = names.length();
            data = new HashMap<>();

                /* set data attributes */
            JSONArray jarr = null;
            JSONObject jObj = null;
            HashMap<String, Object> item = null;
            for (int j = 0; j < len; j++) {
                attrib = names.getString(j);

                /* check if a data item is another json array*/
                if (obj.get(attrib) instanceof JSONArray) {
                    jarr = obj.getJSONArray(attrib);
                    List<HashMap<String, Object>> arrItemsList = parseJsonArray(jarr);
                    data.put(attrib, arrItemsList);
                }
                /*check if data item is a json object*/
                else if (obj.get(attrib) instanceof JSONObject) {
                    jObj = obj.getJSONObject(attrib);
                    item = parseJsonObject(jObj);
                    data.put(attrib, item);
                } else {
                    data.put(attrib, obj.get(attrib));
                }
            }
        }catch (JSONException exp){
            return null;
        }
        catch (Exception exp){
            return null;
        }

        return data;
    }
    // start handler
    private void queueThreadHandler(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mbQueueThreadRunning=true;

                while(mbQueueThreadRunning) {
                    // At the cap, wait for a worker to finish. waitForThreadToFinish returns true
                    // only when interrupted, so an interruption re-enters the wait.
                    if(mnThreadCount.get()==MAX_THREADS) {
                        while (waitForThreadToFinish());
                    }
                    // Null only if the queue was found empty; the loop simply comes round again.
                    Runnable readyRunnable = popFromThreadQueue();
                    if(readyRunnable!=null)
                        workerThread(readyRunnable);
                }
            }
        });

        thread.start();
    }

    // start a new thread
    private void workerThread(final Runnable runnable){
        // Counted on the dispatcher thread before the worker starts, so the next cap check already
        // includes this worker.
        mnThreadCount.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // Decrement before signalling, so a dispatcher waiting at the cap re-checks
                    // with the freed slot, also when the task throws.
                    mnThreadCount.decrementAndGet();
                    notifyThreadFinished();
                }
            }
        }).start();
    }

    private void addToThreadQueue(Runnable runnable){
        // New tasks go in at index 0 and are taken from the end, so tasks start in the order they
        // were queued.
        mThreadQueue.add(0,runnable);
        notifyQueueReady();
    }

    private Runnable popFromThreadQueue(){
        // Waits only when the queue is empty; a task already queued is taken without waiting.
        if(mThreadQueue.size()==0){
            while(waitForQueue());
        }

        return (mThreadQueue.size()==0 ? null : mThreadQueue.remove(mThreadQueue.size()-1));
    }

    /**
     * Returns true only on interruption; callers loop on it to keep waiting.
     */
    private boolean waitForQueue(){
        boolean bIntrupted = false;
        mCondQueueLock.lock();
        try{
            // Checked under the lock, so a task queued since the caller's check is not missed.
            while(mThreadQueue.size()==0)
                mQueueReadyCond.await();
        }catch (InterruptedException exp){
            bIntrupted=true;
        }
        mCondQueueLock.unlock();
        return bIntrupted;
    }
    private void notifyQueueReady(){
        mCondQueueLock.lock();
        try{
            // signal wakes at most one waiter. Only the dispatcher thread waits on either
            // condition.
            mQueueReadyCond.signal();
        }
        catch (IllegalMonitorStateException exp){
            exp.printStackTrace();
        }
        mCondQueueLock.unlock();
    }

    /**
     * Returns true only on interruption; the dispatcher loops on it to keep waiting.
     */
    private boolean waitForThreadToFinish(){
        boolean bIntrupted = false;
        mCondLock.lock();
        try{
            // Checked under the lock, so a worker that finished since the caller's check is not
            // missed.
            while(mnThreadCount.get()==MAX_THREADS)
                mThreadFinishedCond.await();
        } catch (InterruptedException exp){
            bIntrupted = true;
        }
        mCondLock.unlock();
        return bIntrupted;
    }

    private void notifyThreadFinished(){
        mCondLock.lock();
        try{
            mThreadFinishedCond.signal();
        } catch (IllegalMonitorStateException exp){
            exp.printStackTrace();
        }

        mCondLock.unlock();
    }

    /**
     * The listener must be non-null. The callback is handed to RunOnMainThread rather than called
     * on the worker thread.
     */
    private void notifyJsonDataReceived(
            final HTTPDataReceivedListener listener,
            final String                   url,
            final HashMap<String, Object>  jsonData){
        RunOnMainThread.run(new Runnable() {
            @Override
            public void run() {
                listener.jsonDataReceived(url,jsonData);
            }
        });
    }

    private void notifyDataReceived(final HTTPDataReceivedListener listener,
                                    final String                   url,
                                    final String                   data){
        RunOnMainThread.run(new Runnable() {
            @Override
            public void run() {
                listener.dataReceived(url, data);
            }
        });
    }

    private void notifyDataError(final HTTPDataReceivedListener listener,
                                 final String                   url,
                                 final Integer                  errorCode,
                                 final String errorDesc){

        RunOnMainThread.run(new Runnable() {
            @Override
            public void run() {
                listener.dataError(url, errorCode, errorDesc);
            }
        });
    }
}
