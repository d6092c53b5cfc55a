/*
 * Builds a fixed-width pinyin table for the Han characters U+4E00 to U+9FA5 and writes it to one
 * file. Each character's reading is looked up with pinyin4j, padded into a six-character slot and
 * appended to one buffer in code point order, so the slot for a character c starts at (c - 0x4E00)
 * * 6. The buffer is then written to a temporary file, which is renamed over the data file.
 */
package com.obletec.bplusc.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 描述：生成拼音数据文件。U+4E00到U+9FA5每个汉字占6个字符，内容为其第一个读音（小写、不带声调，
 * 右补空格），没有读音的汉字写"none"。读音取自pinyin4j。
 */
final class PinyinDataBuilder
{
    private static final String DATA_PATH = "/data/data/com.mirotra.client/pinyin/pinyin.dat";

    private static final int SLOT_LENGTH = 6;

    void build()
    {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, so readings use plain letters only.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        File dataFile = new File(DATA_PATH);
        dataFile.getParentFile().mkdirs();
        // 20902 characters times 6 gives a capacity of 125412, exactly the final length.
        StringBuilder slots = new StringBuilder((0x9fa5 - 0x4e00 + 1) * SLOT_LENGTH);
        for (char c = '\u4e00'; c <= '\u9fa5'; c++)
        {
            String pinyin = "none";
            try
            {
                String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
                // Readings longer than six characters also fall back to "none", so no slot
                // overflows and later slots keep their offsets.
                if (readings != null && readings.length > 0 && readings[0].length() <= SLOT_LENGTH)
                {
                    pinyin = readings[0];
                }
            }
            catch (BadHanyuPinyinOutputFormatCombination e)
            {
                Logger.error("PinyinDataBuilder", "bad format", e);
            }
            slots.append(pinyin);
            // Example: "a" gets five spaces of padding, "zhuang" gets none.
            for (int i = pinyin.length(); i < SLOT_LENGTH; i++)
            {
                slots.append(' ');
            }
        }

        // Written to a temporary file first, so a partly written file is never taken as complete.
        File tempFile = new File(DATA_PATH + ".tmp");
        Writer writer = null;
        try
        {
            writer = new FileWriter(tempFile);
            writer.write(slots.toString());
            writer.close();
            // Set to null once closed, so the finally block closes the writer only when writing or
            // closing threw.
            writer = null;
            tempFile.renameTo(dataFile);
        }
        catch (IOException e)
        {
            Logger.error("PinyinDataBuilder", "cannot write " + DATA_PATH, e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }
}
