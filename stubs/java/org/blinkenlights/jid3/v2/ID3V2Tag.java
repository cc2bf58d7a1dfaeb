// Replacement for jid3's ID3V2Tag (see MP3File).
package org.blinkenlights.jid3.v2;

import com.mpatric.mp3agic.ID3v2;

import org.blinkenlights.jid3.ID3Tag;

public class ID3V2Tag extends ID3Tag {
	public ID3V2Tag(ID3v2 tag) {
		super(tag);
	}
}
