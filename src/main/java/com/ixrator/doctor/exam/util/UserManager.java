/*
 * Stores the user as Gson JSON under one preferences key and parses it anew on each read, so
 * changes to a returned User persist only after setCurUser.
 */
package com.ixrator.doctor.exam.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixrator.doctor.exam.App;
import com.ixrator.doctor.exam.loginAndVip.model.User;

/**
 * The signed-in user, kept as JSON in SharedPreferences.
 */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private static final String KEY_USER = "user";

    public static UserManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public void saveUser(User user) {
        setCurUser(user);
    }

    public void setCurUser(User user) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public User getCurUser() {
        // With no stored JSON, Gson returns null, which isVip treats as not VIP.
        return new Gson().fromJson(prefs().getString(KEY_USER, null), User.class);
    }

    public boolean isVip() {
        User user = getCurUser();
        return user != null && user.getIsVip() == 1;
    }

    public void logout() {
        prefs().edit().remove(KEY_USER).apply();
    }
}
