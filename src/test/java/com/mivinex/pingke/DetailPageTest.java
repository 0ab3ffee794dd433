/*
 * Checks the texts the detail page shows for styles stored with different buy types, prices,
 * categories and expiry. Styles are stored with style from the base class, and pages are opened
 * with open(id, buyType).
 */
package com.mivinex.pingke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RatingBar;

import org.junit.Test;

public class DetailPageTest extends PageTestBase {

    @Test
    public void freeAndPricedStylesShowTheirInfoAndStatus() throws Exception {
        // optType 1 indexes StoragePaths.optTypeNames, giving 搞笑; with no price, the price and
        // status both read 免费.
        style("free", "optType", 1, "level", 4.5, "rewardCharisma", 5);
        // optType 2 gives 动漫; a themeZipSize of 524288 bytes is 512 x 1024, shown below as
        // (512kb).
        style("priced", "type", 2, "optType", 2, "price", 100, "themeZipSize", 524288);

        Activity page = open("free", null).get();
        assertEquals("free", text(page, R.id.theme_title));
        assertEquals("搞笑", text(page, R.id.theme_type));
        assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.theme_level)).getRating(), 0f);
        assertEquals("免费", text(page, R.id.theme_price));
        assertEquals("+5魅力", text(page, R.id.theme_freedays));
        assertEquals("免费", text(page, R.id.theme_status_txt));

        page = open("priced", null).get();
        assertEquals("动漫", text(page, R.id.theme_type));
        assertEquals("100", text(page, R.id.theme_price));
        assertEquals("100金币", text(page, R.id.theme_status_txt));
        assertEquals("(512kb)", text(page, R.id.theme_size));
    }

    @Test
    public void missingStyleOpensAndBackFinishes() throws Exception {
        Activity page = open("missing", null).get();
        assertEquals("风格详情", text(page, R.id.title));
        // An id with no row still opens the page, with the default title and an empty status.
        assertEquals("", text(page, R.id.theme_status_txt));

        // Clicking the title bar's back button finishes the page.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void charismaAndExpiredStatesFollowBuyType() throws Exception {
        // One second ago, so the expiry time has already passed.
        long past = System.currentTimeMillis() - 1000;
        style("charm", "type", 1, "minCharisma", 50, "freeTime", 3);
        style("expired", "type", 2, "price", 80, "status", 1, "expiredTime", past);

        // With buy type 1, the charisma style shows its threshold and free days; without a buy
        // type, the same style shows 免费.
        Activity page = open("charm", 1).get();
        assertEquals(">50魅力", text(page, R.id.theme_status_txt));
        assertEquals("限用3天", text(page, R.id.theme_freedays));
        assertEquals("0", text(page, R.id.theme_price));
        assertEquals("免费", text(open("charm", null).get(), R.id.theme_status_txt));

        // The passed expiry is marked only when a buy type is given.
        assertEquals("80金币(已过期)", text(open("expired", 1).get(), R.id.theme_status_txt));
        assertEquals("80金币", text(open("expired", null).get(), R.id.theme_status_txt));
    }
}
