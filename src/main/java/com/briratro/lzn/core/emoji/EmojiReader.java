/*
 * Reads assets/emoji.txt as UTF-8 and returns its lines in order. It returns null when the file
 * cannot be opened or read, which loadEmojiList treats as nothing to load.
 */
package com.briratro.lzn.core.emoji;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取表情资源文件的类
 */
public class EmojiReader {

    /**
     * 加载表情文件的内容
     *
     * @param context 上下文
     * @return 表情文件的各行内容
     */
    public static List<String> loadEmojiLines(Context context) {
        try {
            List<String> emojiLines = new ArrayList<String>();
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = assetManager.open("emoji.txt");

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            try {
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    emojiLines.add(line);
                }
                return emojiLines;
            } finally {
                // Runs before the return completes, so the reader and the asset stream beneath it
                // are closed after both a successful read and a read failure.
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
