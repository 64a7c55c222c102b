package com.meldetra.koilivewallpaper.matrix;

import android.app.Activity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Service adapter.
 */
public class Service_Adapter {
    private OverrideLoader overrideLoader;
    private GetServiceInterface getServiceInterface;
    /**
     * The Params.
     */
    String mParams;
    /* parent activity content reference */
    Activity parentContext;
    private ArrayList<ServiceData> arrayListService;
    private String packageName = "";

    /**
     * Instantiates a new Service adapter.
     *
     * @param _ctx    the ctx
     * @param _params the params
     */
    public Service_Adapter(Activity _ctx, String _params) {
        parentContext = _ctx;
        mParams = _params;
        packageName = parentContext.getPackageName();
        overrideLoader = new OverrideLoader(parentContext);
        arrayListService = new ArrayList<>();
        // getServiceInterface is still null here, so this call sets it to null; the cast below is
        // the only thing that sets a listener.
        settingInterfaceListner(getServiceInterface);
        // A listener exists only if the Activity implements GetServiceInterface; otherwise it
        // stays null.
        if (parentContext instanceof GetServiceInterface) {
            /* interface cast the classname to current parent content */
            getServiceInterface = (GetServiceInterface) parentContext;
        }
        init();

    }

    private void init() {
        callServiceData();
    }

    /**
     * Setting interface listner.
     *
     * @param _onLoading the on loading
     */
    public void settingInterfaceListner(GetServiceInterface _onLoading) {
        getServiceInterface = _onLoading;
    }

    /**
     * Call service data.
     * Fetches the list from mParams off the UI thread and parses it on the UI thread.
     */
    private void callServiceData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mParams).openConnection();
                    final String resultJSON = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    parentContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parsingJsonData(resultJSON);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * you will get service list data
     *
     * @param resultJSON the result json
     */
    private void parsingJsonData(String resultJSON) {
        try {
            JSONObject jsonObject = new JSONObject(resultJSON);
            // getInt throws JSONException if "errFlag" is absent, which is caught below and leaves
            // the list unchanged.
            int errFlag = jsonObject.getInt("errFlag");
            if (errFlag == 0) {
                // Only errFlag 0 reads results; any other value is ignored without notifying the
                // listener.
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectData = jsonArray.getJSONObject(i);
                    String app_name = jsonObjectData.getString("app_name");
                    String package_name = jsonObjectData.getString("app_packagename");
                    String app_logo = jsonObjectData.getString("app_icon");
                    ServiceData items = new ServiceData();
                    items.setApplicationName(app_name);
                    items.setPackageName(package_name);
                    items.setAppLogo(app_logo);
                    // Entries are appended, never cleared, so parsing again adds to earlier
                    // results.
                    arrayListService.add(items);


                }
                // The list is created in the constructor, so this is always true; the listener is
                // called even for an empty result array.
                if (arrayListService != null) {
                    // getServiceInterface is null when the Activity does not implement the
                    // interface.
                    getServiceInterface.onGridClickInterface(arrayListService);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /* Service class arrary list interface */

    /**
     * The interface Get service interface.
     */
    public interface GetServiceInterface {
        /**
         * On grid click interface.
         *
         * @param items the items
         */
        void onGridClickInterface(ArrayList<ServiceData> items);
    }

    /**
     * The type Service data.
     */
    public class ServiceData {
        String applicationName = "";
        String appLogo = "";
        String packageName = "";

        /**
         * Gets application name.
         *
         * @return the application name
         */
        public String getApplicationName() {
            return applicationName;
        }

        /**
         * Sets application name.
         *
         * @param applicationName the application name
         */
        public void setApplicationName(String applicationName) {
            this.applicationName = applicationName;
        }

        /**
         * Gets package name.
         *
         * @return the package name
         */
        public String getPackageName() {
            return packageName;
        }

        /**
         * Sets package name.
         *
         * @param packageName the package name
         */
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Gets app logo.
         *
         * @return the app logo
         */
        public String getAppLogo() {
            return appLogo;
        }

        /**
         * Sets app logo.
         *
         * @param appLogo the app logo
         */
        public void setAppLogo(String appLogo) {
            this.appLogo = appLogo;
        }
    }


}
