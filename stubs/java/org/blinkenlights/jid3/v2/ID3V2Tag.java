// Replacement for jid3's ID3V2Tag (see MP3File): the setters Down_Service.Edit_TAG calls, on an
// mp3agic tag.
package org.blinkenlights.jid3.v2;

import com.mpatric.mp3agic.ID3v2;

public class ID3V2Tag {
	public final ID3v2 tag;

	public ID3V2Tag(ID3v2 tag) {
		this.tag = tag;
	}

	public void setArtist(String artist) {
		tag.setArtist(artist);
	}

	public void setAlbum(String album) {
		tag.setAlbum(album);
	}

	public void setTitle(String title) {
		tag.setTitle(title);
	}
}
