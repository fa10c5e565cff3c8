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
 * Errors: 100 bad request, 10050001 unknown ticket, 10050002 ticket already used.
 */
final class ScanLoginPart {
    private final SecureRandom random = new SecureRandom();
    /** Tickets handed out, with the uid that confirmed each (null while waiting). */
    private final Map<String, Long> tickets = new HashMap<>();

    void register(StandInServer server) {
        server.route("/scan/confirm", this::confirm);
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
        long uid;
        try {
            uid = Long.parseLong(p.getOrDefault("app_uid", ""));
        } catch (NumberFormatException e) {
            throw new ApiError(100, "bad app_uid");
        }
        if (p.getOrDefault("app_token", "").isEmpty()) throw new ApiError(100, "no app_token");
        if (ticket == null || !tickets.containsKey(ticket)) throw new ApiError(10050001, "unknown ticket");
        if (tickets.get(ticket) != null) throw new ApiError(10050002, "ticket already used");
        tickets.put(ticket, uid);
        return new JsonObject();
    }
}
