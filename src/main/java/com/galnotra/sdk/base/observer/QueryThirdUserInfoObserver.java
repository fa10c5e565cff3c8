/*
 * Passes on only message 323 and turns its argument array into a success or failure callback.
 * args[0] is read as the success flag and args[2] as the JSON payload, while args[1] is never
 * read.
 */
package com.galnotra.sdk.base.observer;

import org.json.JSONObject;

public class QueryThirdUserInfoObserver extends BaseObserver{

    @Override
    public void onUpdate(int msg_id, Object[] args)
    {
        // 323: query third-party user info result
        if(msg_id != 323)
        {
            return;
        }

        // Fewer than three arguments counts as a failure, because reading index 2 would otherwise
        // go out of range.
        if(args == null || args.length <3)
        {
            onFailed();
        }
        else
        {
            try
            {
                boolean successful = (Boolean)args[0];
                if(successful)
                {
                    JSONObject jsonObject = (JSONObject) args[2];
                    onSuccess(jsonObject);
                }
                else
                {
                    onFailed();
                }
            }
            catch (Exception e) {
                onFailed();
                e.printStackTrace();
            }

        }
    }

    /**
     * These are empty hooks for subclasses; onSuccess receives null when args[2] is null.
     */
    public void onSuccess(JSONObject jsonObject){

    }
    public void onFailed(){

    }
}
