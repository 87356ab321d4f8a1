/*
 * Reads every <public> entry from the XML files in src/main/res/values and checks it against the
 * resources Robolectric loads. The name and type must resolve to the pinned id, and the id must
 * resolve back to the same name and type. A floor on the count keeps the loop from passing with
 * few or no entries. Two string arrays fetched by raw id are checked for the five entries
 * BleTipsActivity indexes.
 */
package com.dc.bm6_ancel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Every numeric resource id the code uses is pinned by a <public> entry and resolves to it at run time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicIdsTest {

    @Test
    public void everyPublicEntryHasItsIdAndTypeAtRunTime() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int count = 0;
        // The path is relative, so the run needs the module folder as its working directory.
        for (File file : new File("src/main/res/values").listFiles((dir, name) -> name.endsWith(".xml"))) {
            NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file).getElementsByTagName("public");
            for (int i = 0; i < entries.getLength(); i++, count++) {
                Element e = (Element) entries.item(i);
                String type = e.getAttribute("type");
                String name = e.getAttribute("name");
                // Integer.decode takes the id in hex with a 0x prefix as well as in decimal.
                int id = Integer.decode(e.getAttribute("id"));
                // The message names the file, type and entry, so a failing id can be traced to its
                // line in the XML.
                assertEquals(file.getName() + ": " + type + "/" + name, id, res.getIdentifier(name, type, pkg));
                assertEquals(name, res.getResourceEntryName(id));
                assertEquals(type, res.getResourceTypeName(id));
            }
        }
        assertTrue(count >= 98);
        // BleTipsActivity indexes both arrays by banner page, and it shows five pages.
        assertEquals(5, res.getStringArray(2130903046).length);
        assertEquals(5, res.getStringArray(2130903045).length);
    }
}
