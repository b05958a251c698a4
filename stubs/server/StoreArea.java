/*
 * Stand-in server (not the maker's code): stores and groups. For now linkedGroup/check
 * (GroupLinkDto: linkFg "1" when the caller is already staff of the store with that airStoreNo).
 * The stores area adds its paths here. A control path adds a store (the business side).
 */
package server;

final class StoreArea implements Routes.Area {
    @Override
    public void register(Routes routes, Db db) {
        routes.api("linkedGroup/check/", Routes.Auth.OPTIONAL, r -> {
            String no = r.str("airStoreNo");
            if (no.isEmpty()) throw Api.invalid("airStoreNo", "required", "店舗IDがありません。");
            Db.Store store = db.stores.get(no);
            if (store == null) throw Api.invalid("airStoreNo", "notFound", "この店舗IDのお店は見つかりません。");
            boolean linked = r.user != null && store.staffUserIds.contains(r.user.id);
            return Json.obj("linkFg", linked ? "1" : "0");
        });

        // Control path (loopback only): a store on the business side, which the app can't create.
        routes.control("POST", "store", r -> {
            String no = r.str("airStoreNo");
            if (!no.matches("\\d{13}")) return Routes.Reply.json(400, Json.obj("error", "airStoreNo: 13 digits"));
            Db.Store store = db.stores.computeIfAbsent(no, k -> new Db.Store(k, null));
            store.shopNm = r.str("shopNm");
            return Json.obj("airStoreNo", store.airStoreNo, "shopNm", store.shopNm,
                    "staff", store.staffUserIds, "joinRequests", store.joinRequests.values());
        });
    }
}
