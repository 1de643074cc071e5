package com.rallevia;

import java.io.IOException;

/**
 * 压缩器接口.
 */
public interface Compressor {

	// 压缩数据
	byte[] compress(byte[] data) throws IOException;
}
