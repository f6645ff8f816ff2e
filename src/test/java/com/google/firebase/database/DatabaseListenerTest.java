package com.google.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Until the chat screens run in the build: a query listener sees what a write puts in its range, in order. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseListenerTest {
    @Test
    public void queryListenerSeesWrittenValuesInOrderOnTheMainLooper() {
        DatabaseReference messages = FirebaseDatabase.getInstance().getReference("chat/s1/messages");
        List<String> seen = new ArrayList<>();
        messages.orderByChild("date").limitToLast(2).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen.clear();
                for (DataSnapshot c : snapshot.getChildren()) seen.add(c.child("payload").getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Map<String, Object> update = new HashMap<>();
        update.put(messages.push().getKey(), message("late", 30));
        update.put(messages.push().getKey(), message("early", 10));
        update.put(messages.push().getKey(), message("middle", 20));
        messages.updateChildren(update);
        assertEquals(0, seen.size());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("middle", "late"), seen);
    }

    private static Map<String, Object> message(String payload, int date) {
        Map<String, Object> m = new HashMap<>();
        m.put("payload", payload);
        m.put("date", date);
        return m;
    }
}
