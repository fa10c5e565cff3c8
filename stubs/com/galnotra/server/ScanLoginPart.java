package com.galnotra.server;

import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the publisher's server stand-in: scan-code login. A device that wants to log in (the
 * game on a PC) gets a ticket for its QR code (newTicket); the phone's SDK confirms it with POST
 * /scan/confirm (ticket, app_uid, app_token), which logs that ticket in for the uid (uidOf).
 * Errors: those of StandInServer.checkUser (100, 101, 107), 10050001 unknown ticket, 10050002
 * ticket already used.
 */
final class ScanLoginPart {
    private final SecureRandom random = new SecureRandom();
    /** Tickets handed out, with the uid that confirmed each (null while waiting). */
    private final Map<String, Long> tickets = new HashMap<>();

    void register(StandInServer server) {
        server.route("/scan/confirm", p -> {
            server.checkUser(p);
            return confirm(p);
        });
    }

    synchronized void reset() {
        tickets.clear();
    }

    synchronized String newTicket() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        String ticket = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tickets.put(ticket, null);
        return ticket;
    }

    synchronized Long uidOf(String ticket) {
        return tickets.get(ticket);
    }

    private synchronized JsonObject confirm(Map<String, String> p) throws ApiError {
        String ticket = p.get("ticket");
        long uid = Long.parseLong(p.get("app_uid"));
        if (ticket == null || !tickets.containsKey(ticket)) throw new ApiError(10050001, "unknown ticket");
        if (tickets.get(ticket) != null) throw new ApiError(10050002, "ticket already used");
        tickets.put(ticket, uid);
        return new JsonObject();
    }
}
