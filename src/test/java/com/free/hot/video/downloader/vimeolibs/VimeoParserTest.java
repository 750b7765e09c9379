/*
 * Checks VimeoParser: the id is the last path segment even with a trailing slash, "///" gives an
 * empty id, and a URL is valid only when its id is all digits.
 */
package com.free.hot.video.downloader.vimeolibs;

import static org.junit.Assert.*;

import org.junit.Test;

public class VimeoParserTest {

    @Test
    public void identifierIsTheLastSegmentAndValidOnlyWhenNumeric() {
        assertEquals("76979871", new VimeoParser("https://vimeo.com/76979871/").getExtractedIdentifier());
        assertTrue(new VimeoParser("https://vimeo.com/76979871/").isVimeoURLValid());
        assertEquals("", new VimeoParser("///").getExtractedIdentifier());
        assertFalse(new VimeoParser("///").isVimeoURLValid());
        assertFalse(new VimeoParser("https://vimeo.com/channels").isVimeoURLValid());
        assertFalse(new VimeoParser("https://vimeo.com/7697a871").isVimeoURLValid());
    }
}
