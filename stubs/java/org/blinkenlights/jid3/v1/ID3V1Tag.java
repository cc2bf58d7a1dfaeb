// Replacement for jid3's ID3V1Tag (see MP3File): the setters Down_Service.Edit_TAG calls, on an
// mp3agic tag.
package org.blinkenlights.jid3.v1;

import com.mpatric.mp3agic.ID3v1;

public class ID3V1Tag {
	public final ID3v1 tag;

	public ID3V1Tag(ID3v1 tag) {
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
