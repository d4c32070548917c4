/*
 * Skips a three-byte leading marker, rewinding the stream unless the first byte read is 0xEF; I/O
 * errors are only printed.
 */
package com.telvelio.android.quiz.common;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static void eatBom(InputStream is) {
		try {
			//BOMを読み飛ばす処理
			//UTF-8の場合はBOMは3byteのみなので3つ
			is.mark(3);
			byte bom[] = new byte[3];
			is.read(bom);
			if ((bom[0] & 0xff) != 0xEF) {
				is.reset();
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
