/*
 * Part of the stand-in backend (see StubServer): the user's name and photo. A photo is either an
 * uploaded image (multipart) or one of the preset avatars, which are plain solid-colour PNGs the
 * server makes itself (there is no art). The photo is served back at the URL the app builds from
 * the user id and the CRC32 of the image bytes: {resBaseUrl}/avatars/{userId}/{crc32}/{small|large}.
 */
package com.pelteza.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class ProfileRoutes {

    /** The preset avatars: id -> colour (RGB). */
    static final int[] PRESET_COLOURS = {
            0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x90A4AE, 0xA1887F};
    static final int PRESET_SIZE = 96;

    private final StubServer server;
    private final Store store;

    ProfileRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("POST", "/account/name/update", this::updateName);
        server.route("GET", "/account/avatar/list", this::avatarList);
        server.route("POST", "/account/avatar/set/{id}", this::setAvatar);
        server.route("POST", "/account/avatar/upload", this::upload);
        server.route("GET", "/account/avatar/delete", this::delete);
        server.route("GET", "/res/avatars/preset/{file}", this::presetImage);
        server.route("GET", "/avatars/{userId}/{crc}/{size}", this::avatarImage);
    }

    private Object updateName(StubServer.Call call) {
        Store.User user = store.caller(call);
        String name = call.get("fullname");
        if (name == null) {
            throw new StubServer.ApiException("FULLNAME_PARAM_MISSING", "Missing parameter fullname");
        }
        // an empty name is kept as sent: /account/finalize then answers FULL_NAME_REQUIRED
        user.name = name.trim();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("fullname", user.name);
        return r;
    }

    private Object avatarList(StubServer.Call call) {
        List<Map<String, Object>> avatars = new ArrayList<>();
        for (int id = 1; id <= PRESET_COLOURS.length; id++) {
            Map<String, Object> avatar = new LinkedHashMap<>();
            avatar.put("id", id);
            avatar.put("url", server.baseUrl() + "/res/avatars/preset/" + id + ".png");
            avatars.add(avatar);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("avatars", avatars);
        return r;
    }

    private Object setAvatar(StubServer.Call call) {
        Store.User user = store.caller(call);
        byte[] png = preset(call.require("id"));
        if (png == null) {
            throw new StubServer.ApiException("AVATAR_ID_INVALID", "This avatar is not available.");
        }
        setPhoto(user, png, true);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("profileImageCrc32", user.profileImageCrc32);
        return r;
    }

    private Object upload(StubServer.Call call) {
        Store.User user = store.caller(call);
        byte[] image = call.parts.get("profileImage");
        if (image == null || image.length == 0) {
            throw new StubServer.ApiException("PROFILEIMAGE_PARAM_MISSING", "No photo was sent.");
        }
        setPhoto(user, image, false);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("profileImageCrc32", user.profileImageCrc32);
        r.put("fullname", user.name);
        return r;
    }

    private Object delete(StubServer.Call call) {
        Store.User user = store.caller(call);
        setPhoto(user, null, false);
        return new LinkedHashMap<String, Object>();
    }

    private Object presetImage(StubServer.Call call) {
        Matcher m = Pattern.compile("(\\d+)\\.png").matcher(call.require("file"));
        byte[] png = m.matches() ? preset(m.group(1)) : null;
        if (png == null) {
            throw new StubServer.ApiException("NOT_FOUND", "No such avatar.");
        }
        return new StubServer.Raw("image/png", png);
    }

    /** A user's photo, when the crc in the URL is that of the photo the user has now (both sizes are the image itself). */
    private Object avatarImage(StubServer.Call call) {
        Store.User user = store.users.get(Long.parseLong(call.require("userId")));
        if (user == null || user.photo == null || !call.require("crc").equals(user.profileImageCrc32)) {
            throw new StubServer.ApiException("NOT_FOUND", "No such photo.");
        }
        return new StubServer.Raw(user.isAvatar ? "image/png" : "image/jpeg", user.photo);
    }

    private static void setPhoto(Store.User user, byte[] image, boolean isAvatar) {
        user.photo = image;
        user.profileImageCrc32 = image == null ? null : StubServer.crc32(image);
        user.isAvatar = image != null && isAvatar;
    }

    /** The PNG of a preset avatar, or null for an unknown id. */
    static byte[] preset(String id) {
        int n;
        try {
            n = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return null;
        }
        return n >= 1 && n <= PRESET_COLOURS.length ? solidPng(PRESET_SIZE, PRESET_COLOURS[n - 1]) : null;
    }

    /** A square PNG (8-bit RGB) of one colour. */
    static byte[] solidPng(int size, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < size; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, size);
            writeInt(header, size);
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /**
     * Splits a multipart/form-data body into its parts: each part's bytes go to call.parts, and its
     * text to the call's params (so that authtoken and userid parts count as the caller's).
     */
    static void readMultipart(String contentType, byte[] body, StubServer.Call call) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // the body starts with "--boundary", i.e. the delimiter without its leading CRLF
        int first = indexOf(body, delimiter, 0, 2);
        int start = first < 0 ? -1 : first + delimiter.length - 2;
        while (start > 0 && start + 2 <= body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            int headerEnd = indexOf(body, headersEnd, start, 0);
            int next = indexOf(body, delimiter, headerEnd, 0);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:[^\\r\\n]*\\bname=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + headersEnd.length, next);
                call.parts.put(name.group(1), data);
                call.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            start = next + delimiter.length;
        }
    }

    /** Where needle occurs in haystack from a position (skip: leading bytes of needle not required). */
    private static int indexOf(byte[] haystack, byte[] needle, int from, int skip) {
        outer:
        for (int i = Math.max(from, 0); i + needle.length - skip <= haystack.length; i++) {
            for (int j = skip; j < needle.length; j++) {
                if (haystack[i + j - skip] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
