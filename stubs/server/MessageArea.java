/*
 * Stand-in server (not the maker's code): the message rooms of linked stores. Field names follow
 * RoomListWsDto/MessageRoomDto, MessageStaffDto, MessageListWsDto/MessageDto, MessageSendWsDto,
 * RoomMemberListWsDto, LinkedGroupPrivacySettingsResponseDto and NoticeTabUnreadCntWsDto.
 *
 * Each linked store has one main room (type "1": its manager and every staff member, the ones it
 * released included, frozen) and the group rooms its staff make (type "2": the members chosen).
 * A member is known by the staffId (Db.staffIdOf); the manager by the store's groupId. Times are
 * {unixTimestamp (seconds), text "yyyy/MM/dd HH:mm:ss" in Japan time}. Unread counts are the
 * others' messages after a member's last read mark (the server's own lines about joining,
 * renaming and leaving are not counted); sending marks one's own room read. New
 * messages, renames and read marks go to the members' live channels (EngineIo at /notification).
 * The store's side (its manager, seeded staff, its rule on rooms without the manager) is put in
 * through control paths.
 */
package server;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageArea implements Routes.Area {
    static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(Db.JST);
    static final String MANAGER = "manager";
    /** privacyStatus of a room whose store released the caller (the room screen's StateFlags.value). */
    static final String FROZEN = "frozen";
    static final int MAX_TEXT = 2000;
    static final int MAX_ROOM_NAME = 20;
    static final int MAX_PAGE = 100;

    static final class Room {
        final String id;
        final Db.Store store;
        final String type;
        String name;
        final Instant created = Instant.now();
        /** Group rooms only: staffIds and MANAGER. The main room's members follow the store. */
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, Instant> lastRead = new HashMap<>();
        final List<Msg> messages = new ArrayList<>();

        Room(String id, Db.Store store, String type) {
            this.id = id;
            this.store = store;
            this.type = type;
        }
    }

    static final class Msg {
        final String id;
        final Instant time = Instant.now();
        /** A staffId, MANAGER, or null for the server's own notes. */
        final String from;
        final String type;
        final String text;
        final Map<String, Object> extra;

        Msg(String id, String from, String type, String text, Map<String, Object> extra) {
            this.id = id;
            this.from = from;
            this.type = type;
            this.text = text;
            this.extra = extra;
        }
    }

    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Nicknames of seeded staff, by user id. */
    final Map<String, String> nicknames = new HashMap<>();
    /** The store's rule, by airStoreNo: "deny" makes every new room include the manager. */
    final Map<String, String> withoutManager = new HashMap<>();
    final EngineIo live = new EngineIo();
    private long nextRoomId = 1;
    private long nextMsgId = 1;
    private Db db;

    @Override
    public void register(Routes routes, Db db) {
        this.db = db;
        live.register(routes, db, "/notification");

        routes.api("rooms/list/", Routes.Auth.SESSION, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Room room : roomsOf(r.user)) out.add(roomJson(r, room, r.user));
            return Json.obj("rooms", out);
        });

        routes.api("rooms/add/", Routes.Auth.SESSION, r -> {
            Db.Store store = db.storeByGroupId(r.str("groupId"));
            if (store == null || !isMember(store, r.user)) throw gone("このお店のメッセージは利用できません。");
            if (!store.staffUserIds.contains(r.user.id)) throw frozen();
            String me = db.staffIdOf(store, r.user);
            Set<String> add = staffKeys(store, r.all("staffIds"), me, "staffIds");
            boolean manager = "1".equals(r.str("includeManagerFlg"));
            if ("deny".equals(withoutManager.get(store.airStoreNo)) && !manager) {
                throw Api.invalid("includeManagerFlg", "managerRequired", "このお店では店長を含めてルームを作成してください。");
            }
            if (add.isEmpty() && !manager) throw Api.invalid("staffIds", "required", "メンバーを選択してください。");
            Room room = new Room(String.valueOf(nextRoomId++), store, "2");
            rooms.put(room.id, room);
            room.members.add(me);
            if (manager) room.members.add(MANAGER);
            room.members.addAll(add);
            note(room, name(store, me) + "さんがルームを作成しました");
            return null;
        });

        routes.api("rooms/join/", Routes.Auth.SESSION, r -> {
            Room room = groupRoom(r);
            Set<String> add = staffKeys(room.store, r.all("staffIdList"), null, "staffIdList");
            add.removeAll(room.members);
            boolean manager = "1".equals(r.str("isManagerFlg")) && !room.members.contains(MANAGER);
            if (add.isEmpty() && !manager) throw Api.invalid("staffIdList", "required", "追加するメンバーを選択してください。");
            List<String> names = new ArrayList<>();
            if (manager) names.add("店長");
            for (String k : add) names.add(name(room.store, k) + "さん");
            if (manager) room.members.add(MANAGER);
            room.members.addAll(add);
            note(room, String.join("、", names) + "が参加しました");
            return null;
        });

        routes.api("rooms/mod/", Routes.Auth.SESSION, r -> {
            Room room = groupRoom(r);
            String name = r.str("roomName");
            if (name.length() > MAX_ROOM_NAME) throw Api.invalid("roomName", "length", "ルーム名は20文字以内で入力してください。");
            room.name = name.isEmpty() ? null : name;
            String me = db.staffIdOf(room.store, r.user);
            note(room, name(room.store, me) + (room.name == null ? "さんがルーム名を消しました" : "さんがルーム名を「" + name + "」に変更しました"));
            Map<String, Object> update = Json.obj("roomId", room.id, "name", room.name);
            for (String user : memberUsers(room)) live.emit(user, "roomUpdate", update);
            return null;
        });

        routes.api("rooms/quit/", Routes.Auth.SESSION, r -> {
            Room room = room(r);
            if (!"2".equals(room.type)) throw Api.invalid("roomId", "mainRoom", "お店のルームは退出できません。");
            String me = db.staffIdOf(room.store, r.user);
            room.members.remove(me);
            boolean staffLeft = room.members.stream().anyMatch(k -> !MANAGER.equals(k));
            if (staffLeft) note(room, name(room.store, me) + "さんが退出しました");
            else rooms.remove(room.id);
            return null;
        });

        routes.api("rooms/memList/", Routes.Auth.SESSION, r -> {
            Room room = room(r);
            boolean candidates = "1".equals(r.str("memberListType"));
            if (!candidates && !"0".equals(r.str("memberListType"))) {
                throw Api.invalid("memberListType", "format", "メンバーの種類が正しくありません。");
            }
            List<String> members = memberKeys(room);
            List<String> keys = new ArrayList<>();
            if (candidates) {
                for (String userId : room.store.staffUserIds) {
                    String k = db.staffIdOf(room.store, db.users.get(userId));
                    if (!members.contains(k)) keys.add(k);
                }
            } else {
                for (String k : members) if (!MANAGER.equals(k)) keys.add(k);
            }
            List<Map<String, Object>> staff = new ArrayList<>();
            for (String k : keys) {
                Db.User u = userOf(room.store, k);
                staff.add(Json.obj("staffId", k, "lastName", u == null ? "" : nz(u.lastNm), "firstName", u == null ? "" : nz(u.firstNm),
                        "nickname", u == null ? null : nicknames.get(u.id), "userImg", icon(r, u, k),
                        "lastReadMsgTimestamp", SLASH.format(lastRead(room, k))));
            }
            return Json.obj("groupId", db.groupIdOf(room.store), "includeManagerFlg", members.contains(MANAGER) ? "1" : "0",
                    "mngLastReadMsgTimestamp", SLASH.format(lastRead(room, MANAGER)), "shopNm", room.store.shopNm,
                    "staffList", staff.isEmpty() ? null : staff);
        });

        routes.api("messages/list/", Routes.Auth.SESSION, r -> {
            Room room = room(r);
            String me = db.staffIdOf(room.store, r.user);
            int n = count(r.str("totalMessage"));
            List<Msg> all = room.messages;
            List<Msg> page;
            boolean more;
            if (r.str("msgId").isEmpty()) {
                page = all.subList(Math.max(0, all.size() - n), all.size());
                more = all.size() > n;
            } else {
                int at = -1;
                for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(r.str("msgId"))) at = i;
                if (at < 0) throw Api.invalid("msgId", "notFound", "このメッセージは見つかりません。");
                if ("1".equals(r.str("msgFlg"))) {
                    List<Msg> after = all.subList(at + 1, all.size());
                    page = after.subList(0, Math.min(n, after.size()));
                    more = after.size() > n;
                } else {
                    List<Msg> before = all.subList(0, at);
                    page = before.subList(Math.max(0, before.size() - n), before.size());
                    more = before.size() > n;
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Msg m : page) out.add(msgJson(r, room, m));
            return Json.obj("myStaffId", me, "hasMoreMessage", more, "messages", out,
                    "unansweredCount", String.valueOf(unanswered(room)), "approvalPendingCount", String.valueOf(pending(room, me)),
                    "changeStaffText", null);
        });

        routes.api("messages/send/", Routes.Auth.SESSION, r -> {
            Room room = room(r);
            if (!room.store.staffUserIds.contains(r.user.id)) throw frozen();
            String text = r.get("msgContent") == null ? "" : r.get("msgContent");
            if (text.isBlank()) throw Api.invalid("msgContent", "required", "メッセージを入力してください。");
            if (text.length() > MAX_TEXT) throw Api.invalid("msgContent", "length", "メッセージは2000文字以内で入力してください。");
            Msg m = post(r, room, db.staffIdOf(room.store, r.user), "text", text, Json.obj());
            return Json.obj("message", msgJson(r, room, m));
        });

        routes.api("messages/read/", Routes.Auth.SESSION, r -> {
            Room room = room(r);
            read(r, room, db.staffIdOf(room.store, r.user));
            return null;
        });

        routes.api("linkedGroup/privacy/settings/", Routes.Auth.SESSION, r -> {
            List<Map<String, Object>> settings = new ArrayList<>();
            for (Db.Store s : db.storesOf(r.user)) {
                settings.add(Json.obj("groupId", db.groupIdOf(s), "messageWithoutManager",
                        withoutManager.getOrDefault(s.airStoreNo, "allow")));
            }
            return Json.obj("settings", settings);
        });

        routes.api("notice/tabUnreadCnt/", Routes.Auth.SESSION, r -> {
            int messages = 0;
            for (Room room : roomsOf(r.user)) messages += unread(room, db.staffIdOf(room.store, r.user));
            boolean released = false;
            for (Db.Store s : db.stores.values()) released |= s.releasedUserIds.contains(r.user.id);
            return Json.obj("unreadNum", String.valueOf(NoticeArea.unseen(db, r.user)), "messageUnreadNum", String.valueOf(messages),
                    "shopLinkStatus", db.storesOf(r.user).isEmpty() ? "0" : "1", "shopLinkCancelledStatus", released ? "1" : "0");
        });

        // Control paths (loopback only): the store's side.
        routes.control("POST", "store/staff", r -> {
            Db.Store store = db.stores.get(r.str("airStoreNo"));
            if (store == null) return Routes.Reply.json(404, Json.obj("error", "no such store"));
            Db.User u;
            if (!r.str("mailAddr").isEmpty()) {
                u = null;
                for (Db.User x : db.users.values()) if (r.str("mailAddr").equalsIgnoreCase(x.mailAddr)) u = x;
                if (u == null) return Routes.Reply.json(404, Json.obj("error", "no user with that mailAddr"));
                Map<String, Object> req = store.joinRequests.remove(u.id);
                if (req != null) {
                    if (u.lastNm == null) u.lastNm = (String) req.get("lastName");
                    if (u.firstNm == null) u.firstNm = (String) req.get("firstName");
                    if (u.imgId == null) u.imgId = (String) req.get("imgId");
                }
                if (!store.staffUserIds.contains(u.id)) {
                    NoticeArea.add(db, u, NoticeArea.STORE_LINKED, 3002, store, store.shopNm + "への参加が承認されました");
                }
            } else {
                if (r.str("lastNm").isEmpty() || r.str("firstNm").isEmpty()) {
                    return Routes.Reply.json(400, Json.obj("error", "mailAddr, or lastNm and firstNm"));
                }
                u = db.newUser();
                u.lastNm = r.str("lastNm");
                u.firstNm = r.str("firstNm");
                if (!r.str("nickname").isEmpty()) nicknames.put(u.id, r.str("nickname"));
            }
            store.staffUserIds.add(u.id);
            store.releasedUserIds.remove(u.id);
            return Json.obj("userId", u.id, "staffId", db.staffIdOf(store, u), "groupId", db.groupIdOf(store),
                    "mainRoomId", mainRoom(store).id);
        });
        routes.control("POST", "message/send", r -> {
            Room room = controlRoom(r);
            if (room == null) return Routes.Reply.json(404, Json.obj("error", "no such room"));
            String from = r.str("staffId").isEmpty() ? MANAGER : r.str("staffId");
            if (!memberKeys(room).contains(from)) return Routes.Reply.json(400, Json.obj("error", "sender is not in the room"));
            Map<String, Object> extra = Json.obj();
            for (String k : List.of("shifts", "remind", "operation", "shiftTable")) {
                if (!r.str(k).isEmpty()) extra.put(k, Json.parse(r.str(k)));
            }
            return msgJson(r, room, post(r, room, from, r.str("type").isEmpty() ? "text" : r.str("type"), r.get("text"), extra));
        });
        routes.control("POST", "message/read", r -> {
            Room room = controlRoom(r);
            if (room == null) return Routes.Reply.json(404, Json.obj("error", "no such room"));
            read(r, room, r.str("staffId").isEmpty() ? MANAGER : r.str("staffId"));
            return Json.obj("roomId", room.id);
        });
        routes.control("POST", "message/privacy", r -> {
            if (!db.stores.containsKey(r.str("airStoreNo")) || !Set.of("allow", "deny").contains(r.str("messageWithoutManager"))) {
                return Routes.Reply.json(400, Json.obj("error", "airStoreNo of a store, messageWithoutManager allow|deny"));
            }
            withoutManager.put(r.str("airStoreNo"), r.str("messageWithoutManager"));
            return Json.obj("airStoreNo", r.str("airStoreNo"), "messageWithoutManager", r.str("messageWithoutManager"));
        });
        routes.control("GET", "message/rooms", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Room room : rooms.values()) {
                out.add(Json.obj("id", room.id, "airStoreNo", room.store.airStoreNo, "type", room.type, "name", room.name,
                        "members", memberKeys(room), "messages", room.messages.size()));
            }
            return out;
        });
    }

    // ---- rooms and members

    Room mainRoom(Db.Store store) {
        for (Room room : rooms.values()) if (room.store == store && "1".equals(room.type)) return room;
        Room room = new Room(String.valueOf(nextRoomId++), store, "1");
        rooms.put(room.id, room);
        // A room is never empty: the room screen compares a new message with its last row.
        room.messages.add(new Msg(String.valueOf(nextMsgId++), null, "text", store.shopNm + "のルームです", Json.obj()));
        return room;
    }

    private static boolean isMember(Db.Store store, Db.User u) {
        return store.staffUserIds.contains(u.id) || store.releasedUserIds.contains(u.id);
    }

    List<Room> roomsOf(Db.User u) {
        List<Room> main = new ArrayList<>();
        for (Db.Store s : db.stores.values()) if (isMember(s, u)) main.add(mainRoom(s));
        List<Room> other = new ArrayList<>();
        for (Room room : rooms.values()) {
            if ("2".equals(room.type) && isMember(room.store, u) && room.members.contains(db.staffIdOf(room.store, u))) other.add(room);
        }
        other.sort((a, b) -> lastTime(b).compareTo(lastTime(a)));
        main.addAll(other);
        return main;
    }

    List<String> memberKeys(Room room) {
        if ("2".equals(room.type)) return new ArrayList<>(room.members);
        List<String> keys = new ArrayList<>(List.of(MANAGER));
        Set<String> users = new LinkedHashSet<>(room.store.staffUserIds);
        users.addAll(room.store.releasedUserIds);
        for (String id : users) if (db.users.containsKey(id)) keys.add(db.staffIdOf(room.store, db.users.get(id)));
        return keys;
    }

    private List<String> memberUsers(Room room) {
        List<String> out = new ArrayList<>();
        for (String k : memberKeys(room)) {
            Db.User u = userOf(room.store, k);
            if (u != null) out.add(u.id);
        }
        return out;
    }

    Db.User userOf(Db.Store store, String staffId) {
        for (Map.Entry<String, String> e : store.staffIds.entrySet()) {
            if (e.getValue().equals(staffId)) return db.users.get(e.getKey());
        }
        return null;
    }

    /** The room named by roomId, which the caller must be in. */
    private Room room(Req r) {
        Room room = rooms.get(r.str("roomId"));
        if (room == null || !isMember(room.store, r.user) || !memberKeys(room).contains(db.staffIdOf(room.store, r.user))) {
            throw gone("このルームは見つかりません。");
        }
        return room;
    }

    /** A group room the caller is in and may change. */
    private Room groupRoom(Req r) {
        Room room = room(r);
        if (!"2".equals(room.type)) throw Api.invalid("roomId", "mainRoom", "お店のルームは変更できません。");
        if (!room.store.staffUserIds.contains(r.user.id)) throw frozen();
        return room;
    }

    private Room controlRoom(Req r) {
        if (!r.str("roomId").isEmpty()) return rooms.get(r.str("roomId"));
        Db.Store store = db.stores.get(r.str("airStoreNo"));
        return store == null ? null : mainRoom(store);
    }

    /** Staff ids of the store's current staff, other than me; an unknown one is a field error. */
    private Set<String> staffKeys(Db.Store store, List<String> ids, String me, String param) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : ids) {
            Db.User u = userOf(store, id.trim());
            if (u == null || !store.staffUserIds.contains(u.id)) throw Api.invalid(param, "notFound", "このお店のスタッフではない人が含まれています。");
            if (!id.trim().equals(me)) out.add(id.trim());
        }
        return out;
    }

    // ---- messages

    private Msg post(Req r, Room room, String from, String type, String text, Map<String, Object> extra) {
        Msg m = new Msg(String.valueOf(nextMsgId++), from, type, text, extra);
        room.messages.add(m);
        if (from != null) room.lastRead.put(from, m.time);
        Map<String, Object> event = Json.obj("roomId", room.id, "messages", List.of(msgJson(r, room, m)));
        for (String user : memberUsers(room)) live.emit(user, "message", event);
        return m;
    }

    /** The server's own line about what a member did (sent by "system"). */
    private void note(Room room, String text) {
        Msg m = new Msg(String.valueOf(nextMsgId++), null, "text", text, Json.obj());
        room.messages.add(m);
        Map<String, Object> event = Json.obj("roomId", room.id, "messages", List.of(msgJson(null, room, m)));
        for (String user : memberUsers(room)) live.emit(user, "message", event);
    }

    private void read(Req r, Room room, String key) {
        room.lastRead.put(key, Instant.now());
        Map<String, Object> event = Json.obj("roomId", room.id, "members", List.of(staffJson(r, room, key)));
        for (String user : memberUsers(room)) live.emit(user, "messageRead", event);
    }

    private Instant lastRead(Room room, String key) {
        return room.lastRead.getOrDefault(key, Instant.EPOCH);
    }

    private static Instant lastTime(Room room) {
        return room.messages.isEmpty() ? room.created : room.messages.get(room.messages.size() - 1).time;
    }

    int unread(Room room, String key) {
        int n = 0;
        for (Msg m : room.messages) if (m.from != null && !key.equals(m.from) && m.time.isAfter(lastRead(room, key))) n++;
        return n;
    }

    /** The manager's shift requests ("requestShift") whose answer period (remind.period.end) has not ended. */
    private static int unanswered(Room room) {
        int n = 0;
        long now = Instant.now().getEpochSecond();
        for (Msg m : room.messages) {
            Object period = m.extra.get("remind") instanceof Map ? ((Map<?, ?>) m.extra.get("remind")).get("period") : null;
            Object end = period instanceof Map ? ((Map<?, ?>) period).get("end") : null;
            if (MANAGER.equals(m.from) && "requestShift".equals(m.type) && end instanceof Number && ((Number) end).longValue() > now) n++;
        }
        return n;
    }

    /** My requests (operation.status "requested") whose operation id has no later result. */
    private static int pending(Room room, String me) {
        Map<Object, Boolean> open = new LinkedHashMap<>();
        for (Msg m : room.messages) {
            if (!(m.extra.get("operation") instanceof Map)) continue;
            Map<?, ?> op = (Map<?, ?>) m.extra.get("operation");
            Object by = op.get("operatedBy") instanceof Map ? ((Map<?, ?>) op.get("operatedBy")).get("id") : null;
            if ("requested".equals(op.get("status"))) open.put(op.get("id"), me.equals(by));
            else open.remove(op.get("id"));
        }
        return (int) open.values().stream().filter(b -> b).count();
    }

    // ---- JSON

    static Map<String, Object> stamp(Instant t) {
        return Json.obj("unixTimestamp", t.getEpochSecond(), "text", SLASH.format(t));
    }

    private Map<String, Object> roomJson(Req r, Room room, Db.User u) {
        String me = db.staffIdOf(room.store, u);
        boolean frozen = !room.store.staffUserIds.contains(u.id);
        List<Map<String, Object>> members = new ArrayList<>();
        for (String k : memberKeys(room)) members.add(staffJson(r, room, k));
        Msg last = room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1);
        return Json.obj("id", room.id, "name", room.name, "type", room.type, "shopNm", room.store.shopNm, "members", members,
                "unreadCount", unread(room, me), "lastMsgTimestamp", stamp(lastTime(room)),
                "lastMessage", last == null ? "" : last.text == null ? "" : last.text,
                "requestCount", "1".equals(room.type) ? unanswered(room) : 0,
                "privacyStatus", frozen ? FROZEN : "active",
                "groupId", db.groupIdOf(room.store), "groupType", frozen ? "3" : "1");
    }

    /** MessageStaffDto of a member (the manager shows as the store). */
    private Map<String, Object> staffJson(Req r, Room room, String key) {
        if (key == null) {
            return Json.obj("id", "system", "type", "system", "icon", null, "name", "", "nickname", null, "status", "active", "isManager", "false");
        }
        boolean manager = MANAGER.equals(key);
        Db.User u = manager ? null : userOf(room.store, key);
        boolean active = manager || (u != null && room.store.staffUserIds.contains(u.id));
        return Json.obj("id", manager ? db.groupIdOf(room.store) : key, "type", manager ? "manager" : "staff",
                "icon", manager ? null : icon(r, u, key), "name", manager ? room.store.shopNm : name(room.store, key),
                "nickname", u == null ? null : nicknames.get(u.id), "lastReadMsgTimestamp", stamp(lastRead(room, key)),
                "status", active ? "active" : "retired", "isManager", String.valueOf(manager));
    }

    private Map<String, Object> msgJson(Req r, Room room, Msg m) {
        Map<String, Object> out = Json.obj("id", m.id, "time", stamp(m.time), "sentBy", staffJson(r, room, m.from),
                "type", m.type, "text", m.text);
        out.putAll(m.extra);
        return out;
    }

    /** "Last First", never empty (the room screen takes its first letter). */
    String name(Db.Store store, String key) {
        Db.User u = userOf(store, key);
        String n = u == null ? "" : (nz(u.lastNm) + " " + nz(u.firstNm)).trim();
        return n.isEmpty() ? "スタッフ" : n;
    }

    /** Icon URLs carry a query: the app appends "&at=...&uid=..." to them. */
    private static String icon(Req r, Db.User u, String key) {
        return r == null || u == null || u.imgId == null ? null : Db.imageUrl(r, u.imgId) + "?staffId=" + key;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int count(String s) {
        if (s.isEmpty()) return MAX_PAGE;
        if (!s.matches("\\d{1,4}") || Integer.parseInt(s) < 1) throw Api.invalid("totalMessage", "format", "件数が正しくありません。");
        return Math.min(MAX_PAGE, Integer.parseInt(s));
    }

    /** The room or the store is not the caller's (any more): the app returns to the room list. */
    private static Api.Fail gone(String msg) {
        return new Api.Fail("809", "メッセージ", msg, null);
    }

    private static Api.Fail frozen() {
        return new Api.Fail("810", "メッセージ", "このお店との連携が解除されているため、メッセージを送れません。", null);
    }
}
