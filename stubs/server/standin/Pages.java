/*
 * Stand-in for the web pages the app shows: plain HTML files under data/pages/<host>/<path>. The
 * agreement page (h5.company.example) and the iFLYOS pages (home.iflyos.cn/pages/, for the signed-in
 * iFLYOS user only), which call the SDK's "IFlyHome" bridge of the web view that shows them.
 */
package standin;

final class Pages implements StandIns.Part {

    @Override
    public void register(StandIns s) {
        StandIns.Handler page = Upgrade.files("data/pages", "text/html; charset=utf-8");
        s.on("h5.company.example", "GET /**", page);
        s.on(Iflyos.HOME, "GET /pages/**", r -> {
            Iflyos.user(r);
            return page.handle(r);
        });
    }
}
