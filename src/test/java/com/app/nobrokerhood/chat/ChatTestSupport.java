package com.app.nobrokerhood.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/** The chat tests' own helpers: reading and seeding the Realtime Database stand-in (society s1), finding a contact's row. */
final class ChatTestSupport {
    private ChatTestSupport() {
    }

    /** The value at the path of the Realtime Database stand-in, read as the app reads it. */
    static Object read(String path) throws Exception {
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
                done[0] = true;
            }
        });
        TestSupport.waitFor(() -> done[0]);
        return value[0];
    }

    /** A chat user of society s1 with a name, as the app's contact sync reads chat/<society>/users. */
    static void chatUser(String id, String name) {
        FirebaseDatabase.getInstance().getReference("chat/s1/users/" + id + "/meta/name").setValue(name);
    }

    /** A thread of society s1 between the given users (first one the owner), of the given type_v4. */
    static void thread(String key, long typeV4, String owner, String member) {
        Map<String, Object> t = new HashMap<>();
        t.put("details/type_v4", typeV4);
        t.put("details/type", 0);
        t.put("users/" + owner + "/status", "owner");
        t.put("users/" + member + "/status", "member");
        t.put("lastMessage/payload", "hello");
        FirebaseDatabase.getInstance().getReference("chat/s1/threads/" + key).updateChildren(t);
    }

    /** The list row showing the name, or null. */
    static View row(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.nameTextView);
            if (nameView != null && name.contentEquals(nameView.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
