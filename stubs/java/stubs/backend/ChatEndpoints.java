// Stand-in for the app's backend server: registering the signed-in user for chat.
package stubs.backend;

import com.google.gson.JsonObject;

import static stubs.backend.Router.fail;
import static stubs.backend.Router.ok;
import static stubs.backend.Store.phoneKey;
import static stubs.backend.Store.rec;
import static stubs.backend.Store.str;

/**
 * Table "chatUsers" (userId, personId, phone, email): one row per user registered for chat; the e-mail is
 * the chat account name the app signs in with (the phone's digits without the country code @chat-user.example).
 */
public final class ChatEndpoints implements Router.Endpoints {

    @Override
    public void register(Router r) {
        r.post("api/v1/secured/chat-register", this::registerChatUser);
    }

    /** Registers the signed-in user's own phone; another user's phone is refused. */
    private Object registerChatUser(Router.Request rq) {
        JsonObject user = rq.user();
        String phone = rq.require("phone");
        if (!phoneKey(phone).equals(phoneKey(str(user, "phone")))) return fail("This phone number is not yours");
        if (rq.store.first("chatUsers", "userId", str(user, "id")) == null) {
            rq.store.insert("chatUsers", rec("userId", str(user, "id"), "personId", str(user, "personId"),
                    "phone", str(user, "phone"), "email", phoneKey(phone) + "@chat-user.example"));
        }
        return ok("Chat user registered", null);
    }
}
