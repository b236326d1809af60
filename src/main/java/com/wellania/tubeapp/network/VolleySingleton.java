package com.wellania.tubeapp.network;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Holds one RequestQueue for the whole process; every caller of getInstance shares that queue and
 * its disk cache.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private static Context context;

    private VolleySingleton(Context context) {
        // The application context, so that no activity is held for the life of the process.
        this.context = context.getApplicationContext();
        requestQueue = getRequestQueue();

    }

    /**
     * Synchronized so that two threads calling this together cannot each build an instance. Only
     * the first caller's context is kept; later contexts are ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
            int CACHE_SIZE = 10 * 1024 * 1024;
            Cache cache = new DiskBasedCache(context.getCacheDir(), CACHE_SIZE);

            //Set up the network to use HttpURLConnection as the HTTP client.
            Network network = new BasicNetwork(new HurlStack());

            //Instantiate the RequestQueue with the cache and network.
            requestQueue = new RequestQueue(cache, network);


            // Start the queue
            requestQueue.start();

        }
        return requestQueue;
    }
}
