/*
 * Saves a comment draft in the private "CommentDraft" preferences under one key per cid, so cid 42
 * uses "CommentDraft42"; commit writes synchronously.
 */
package com.melvabex.dualapp.widgets.ime;

import android.content.Context;
import android.content.SharedPreferences;

public class CommentDraftStore {

    public static void saveDraft(Context context, int cid, String comment) {
        SharedPreferences pref = context.getSharedPreferences("CommentDraft",
                Context.MODE_PRIVATE);
        pref.edit().putString("CommentDraft" + cid, comment).commit();
    }
}
