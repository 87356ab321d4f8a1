/*
 * Base for the body classes: toString builds a new Gson each call and serializes the runtime
 * object, so the subclass's private fields become the JSON keys.
 */
package com.dc.bm6_ancel.mvp.model.body;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public class GsonBody {
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
