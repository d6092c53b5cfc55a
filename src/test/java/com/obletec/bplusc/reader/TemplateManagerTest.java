/*
 * Sets the manager up on phone storage against the test server and empties its local folder. It
 * then asks for the images and polls until all of them are present. Next it writes a template XML
 * to the path the manager builds for a template and kind, and parses it with TemplateInfo to check
 * the header fields and block 2, including that the block's logo image exists among the unpacked
 * files. A path with no file parses to null.
 */
package com.obletec.bplusc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mirotra.client.TestServer;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * T1: a tariff template is read from its file in the template folder, and the images it shows come
 * from the server's archive, unpacked into the same folder.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest
{
    /**
     * Declares only block type 2, so blocks[1] is filled and blocks[0] stays null; one of its two
     * buttons has no id.
     */
    private static final String TEMPLATE = "<template name=\"monthly\" version=\"3\">\n"
            + "<title>包月资费</title><bindText>更换号码</bindText><blockDisplayOrder>2|1</blockDisplayOrder>\n"
            + "<block type=\"2\">\n <border value=\"0\"/>\n <title>会员价</title>\n"
            + " <logo><img src=\"images/member_arr_bg.png\"/><text>会员</text></logo>\n"
            + " <outLink href=\"http://h/rule\">资费说明</outLink>\n"
            + " <button id=\"buy\" class=\"button_blue\"/><button class=\"button_grey\"/>\n</block>\n</template>";

    @Test
    public void readsATemplateAndFetchesAndUnpacksItsImages() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ErrorMessages.init(app);
        AppConfig.init(app);
        StorageUtils.setContext(app);
        AppConfig.setStorageType("phone");
        TestServer.start();
        TemplateManager manager = new TemplateManager(app);
        // With the folder deleted, hasAllImages starts false, so the wait below can end only once
        // the images are in place.
        PluginUtils.deleteFile(manager.localDir);
        assertFalse(manager.hasAllImages());

        // The download and unpacking finish asynchronously; the loop polls hasAllImages for about
        // 5 seconds, idling the main looper in each round.
        manager.redownloadImage();
        for (int i = 0; i < 250 && !manager.hasAllImages(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(manager.hasAllImages());

        String path = manager.buildXmlPath("t1", "month");
        assertFalse(manager.hasXmlFile("t1", "month"));
        // Creates the parent folders first, since FileOutputStream does not create them.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path))
        {
            out.write(TEMPLATE.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(manager.hasXmlFile("t1", "month"));
        TemplateInfo info = TemplateInfo.parse(path);
        assertEquals("monthly", info.templateName);
        assertEquals("3", info.version);
        assertEquals("包月资费", info.title);
        assertEquals("更换号码", info.bindText);
        assertEquals("2|1", info.blockDisplayOrder);
        assertNull(info.blocks[0]);
        BlockInfo block = info.blocks[1];
        // A border value of 0 reads as false.
        assertFalse(block.border);
        assertEquals("会员价", block.title);
        assertEquals("会员", block.logoText);
        assertTrue(manager.hasFile(block.imageSrc));
        assertEquals("http://h/rule", block.linkHref);
        assertEquals("资费说明", block.linkText);
        // Buttons are kept by id, so the one without an id is not counted.
        assertEquals(1, block.buttons.size());
        assertEquals("button_blue", block.buttons.get("buy"));

        assertNull(TemplateInfo.parse(manager.buildXmlPath("t1", "none")));
    }
}
