/*
 * Stores the push registration token in a private shared-preferences file under one key, reads it
 * back, and clears it. Each method opens the same file by name, so the three calls share state
 * only through that file. apply() writes in the background.
 */
package com.tordevio.app.push

import android.content.Context

class MessageSubscriptionManager()
{
    companion object {

        protected val PREFERENCES = "ELEOS_GCM_PREFERENCES"
        protected val REGISTRATION_ID = "GCM_REGISTRATION_ID"

        fun saveToken(context: Context, token: String?)
        {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString(REGISTRATION_ID, token)
            editor.apply()
        }

        fun getToken(context: Context): String?
        {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            return preferences.getString(REGISTRATION_ID, null)
        }


        fun clearToken(context: Context)
        {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            // Putting null removes the key, so getToken then returns null.
            editor.putString(REGISTRATION_ID, null)
            editor.apply()
        }
    }

}
