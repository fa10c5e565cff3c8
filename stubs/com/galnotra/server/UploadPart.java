package com.galnotra.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Part of the publisher's server stand-in: file uploads (POST /upload/file with the file's name,
 * mask and Base64 content). Keeps what it receives; refuses an empty or oversized file.
 */
final class UploadPart {
    static final int MAX_BYTES = 10 * 1024 * 1024;
    private final List<Report> uploads = new ArrayList<>();

    void register(StandInServer server) {
        server.route("/upload/file", params -> {
            String content = params.getOrDefault("content", "");
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(content);
            } catch (IllegalArgumentException e) {
                throw new ApiError(10090002, "bad file content");
            }
            if (bytes.length == 0 || bytes.length > MAX_BYTES) {
                throw new ApiError(10090002, "file empty or too large");
            }
            synchronized (uploads) {
                uploads.add(new Report("file", params));
            }
            JsonObject data = new JsonObject();
            data.addProperty("file_id", "f" + uploads.size());
            data.addProperty("size", bytes.length);
            return data;
        });
    }

    List<Report> list() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    void reset() {
        synchronized (uploads) {
            uploads.clear();
        }
    }
}
