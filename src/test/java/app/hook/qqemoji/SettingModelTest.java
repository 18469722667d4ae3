/*
 * Unit tests check that SettingModel's search URL and source number can each be derived from the
 * other, and that the collection ignores null entries and duplicate URLs and supports removal.
 */
package app.hook.qqemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import x.hook.qqemoji.model.EmojiModel;
import x.hook.qqemoji.model.SettingModel;

public class SettingModelTest {

    private static EmojiModel emoji(String url) {
        EmojiModel model = new EmojiModel();
        model.mUrl = url;
        return model;
    }

    @Test
    public void urlsAndSourcesMapBothWays() {
        for (int source = 0; source < 3; source++) {
            // The keyword is URL-encoded as UTF-8 with the space as '+', and page 3 is requested.
            String url = SettingModel.getUrlBySource(source, "哈 哈", 3);
            assertEquals(source, SettingModel.getSourceByUrl(url));
            assertTrue(url, url.contains("=%E5%93%88+%E5%93%88&"));
            // jiefu's parameter is one lower than the page asked for: page 3 becomes pageNum=2.
            assertTrue(url, url.contains(source == SettingModel.jiefu ? "&pageNum=2&" : "&page=3&"));
        }
        // An unknown source number falls back to doutula, and a URL from an unknown host maps back
        // to source 0.
        assertTrue(SettingModel.getUrlBySource(7, "k", 1).startsWith("https://www.doutula.com/"));
        assertEquals(0, SettingModel.getSourceByUrl("http://example.com/?keyword=k"));
    }

    @Test
    public void collectionKeepsOneEntryPerUrlNewestFirst() {
        SettingModel setting = new SettingModel();
        assertFalse(setting.isCollectExist(emoji("a")));
        // A null emoji, or one with a null URL, is ignored and does not even create the list.
        setting.addCollect(null);
        setting.addCollect(emoji(null));
        assertNull(setting.collectionList);

        setting.addCollect(emoji("a"));
        setting.addCollect(emoji("b"));
        // Adding "a" a second time creates no new entry, so the list holds 2 entries with "b"
        // ahead of "a".
        setting.addCollect(emoji("a"));
        assertEquals(2, setting.collectionList.size());
        assertEquals("b", setting.collectionList.get(0).mUrl);

        // Removal matches by URL, so a new object with the same URL removes the entry.
        setting.removeCollect(emoji("b"));
        assertFalse(setting.isCollectExist(emoji("b")));
        assertTrue(setting.isCollectExist(emoji("a")));
    }
}
