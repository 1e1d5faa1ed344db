/*
 * Stand-in for the live chat SDK (the support chat service, reached with the city's chat account key,
 * which these machines can't reach): a chat opens as a session on an account about a topic and keeps
 * its lines in memory; no agent joins, so its first line says that one will, and the rider's messages
 * wait under it.
 */
package via.rider.standin.chat;

import java.util.ArrayList;
import java.util.List;

public final class SupportChat {

    private static Session current;

    private SupportChat() {
    }

    /** Opens a chat on the account about the topic; it becomes the current session. */
    public static synchronized Session start(String accountKey, String topic) {
        current = new Session(accountKey, topic);
        return current;
    }

    /** The session opened last, or null. */
    public static synchronized Session getCurrentSession() {
        return current;
    }

    public static final class Session {
        private final String accountKey;
        private final String topic;
        private final List<String> lines = new ArrayList<>();

        Session(String accountKey, String topic) {
            this.accountKey = accountKey;
            this.topic = topic;
            lines.add(topic == null ? "An agent will join you here" : "Chat about " + topic + ": an agent will join you here");
        }

        public String getAccountKey() {
            return accountKey;
        }

        public String getTopic() {
            return topic;
        }

        /** Sends the rider's message; it waits for the agent. */
        public synchronized void send(String text) {
            lines.add("You: " + text);
        }

        public synchronized List<String> getLines() {
            return new ArrayList<>(lines);
        }
    }
}
