/*
 * Part of the backend replacement (see Backend): a conversation as the backend keeps it.
 */
package backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Kept in memory by the Store: the messages between a user and the owner of a trip, about that
 * trip. The user who wrote first started it.
 */
final class Conversation {

    final int id;
    final Trip trip;
    final User starter;
    final User owner;
    final Date createdAt = new Date();
    final List<Message> messages = new ArrayList<>();
    /** The order of the last message among all messages sent (Messages counts them). */
    long lastSent;

    Conversation(int id, Trip trip, User starter) {
        this.id = id;
        this.trip = trip;
        this.starter = starter;
        this.owner = trip.owner;
    }

    boolean has(User user) {
        return user == starter || user == owner;
    }

    /** The participant who is not this one. */
    User other(User user) {
        return user == starter ? owner : starter;
    }

    /** The messages the user has not read: those the other participant sent since they last looked. */
    int unread(User reader) {
        int count = 0;
        for (Message message : messages) {
            if (message.author != reader && !message.read) {
                count++;
            }
        }
        return count;
    }

    /** Marks what the other participant sent as read by this one. */
    void read(User reader) {
        for (Message message : messages) {
            if (message.author != reader) {
                message.read = true;
            }
        }
    }

    /** One message; read once its recipient opened the conversation. */
    static final class Message {
        final User author;
        final String body;
        final Date createdAt = new Date();
        boolean read;

        Message(User author, String body) {
            this.author = author;
            this.body = body;
        }
    }
}
