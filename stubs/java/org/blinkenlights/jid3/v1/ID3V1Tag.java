// Replacement for jid3's ID3V1Tag (see MP3File).
package org.blinkenlights.jid3.v1;

import com.mpatric.mp3agic.ID3v1;

import org.blinkenlights.jid3.ID3Tag;

public class ID3V1Tag extends ID3Tag {
	public ID3V1Tag(ID3v1 tag) {
		super(tag);
	}
}
