/*
 * Stand-in server (not the maker's code): serves back the images the app uploaded
 * (GET https://app.example/img/{id}), the URLs handed out as snsAccountImg and sftUserImgUrl.
 */
package server;

final class ImageArea implements Routes.Area {
    @Override
    public void register(Routes routes, Db db) {
        routes.prefix("GET", Routes.API_HOST, "/img", r -> {
            Db.Image img = db.images.get(r.path.substring("/img/".length()));
            return img == null ? Routes.Reply.json(404, Json.obj("error", "no such image"))
                    : new Routes.Reply(200, img.type, img.bytes);
        });
    }
}
