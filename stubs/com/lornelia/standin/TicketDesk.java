// Stand-in for the KF5 help desk (host kf5.example, see Backend; the app's side is the help-desk SDK stand-in's
// TicketRepository): api/attachments keeps each file of a multipart form and answers a token for each,
// {"tokens":[...]}; api/tickets opens a ticket from the form's title, content and uploads (the tokens,
// comma-separated) and answers {"id":...}. Tickets and their files stay in memory for a run or a test to read back.
package com.lornelia.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketDesk {
    private static final String KF5 = "kf5.example";

    /** A ticket as the help desk keeps it: its form and the names of its attached files. */
    public static class Ticket {
        public final int id;
        public final String title;
        public final String content;
        public final List<String> files;

        Ticket(int id, String title, String content, List<String> files) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.files = files;
        }
    }

    /** token to the file name */
    private final Map<String, String> attachments = new HashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();

    TicketDesk(Backend backend) {
        backend.route(KF5, "api/attachments", this::attach);
        backend.route(KF5, "api/tickets", this::open);
    }

    public synchronized List<Ticket> tickets() {
        return new ArrayList<>(tickets);
    }

    private synchronized Object attach(Map<String, String> form) {
        List<String> tokens = new ArrayList<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().endsWith(".filename")) {
                String token = "att" + (attachments.size() + 1);
                attachments.put(token, field.getValue());
                tokens.add(token);
            }
        }
        return Collections.singletonMap("tokens", tokens);
    }

    private synchronized Object open(Map<String, String> form) {
        List<String> files = new ArrayList<>();
        String uploads = form.get("uploads");
        for (String token : uploads == null || uploads.isEmpty() ? new String[0] : uploads.split(",")) {
            files.add(attachments.get(token));
        }
        Ticket ticket = new Ticket(tickets.size() + 1, form.get("title"), form.get("content"), files);
        tickets.add(ticket);
        Backend.log("ticket " + ticket.id + " \"" + ticket.title + "\" with " + files.size() + " file(s)");
        return Collections.singletonMap("id", ticket.id);
    }
}
