// Replacement for jid3's ID3Tag (see MP3File): the setters Down_Service.Edit_TAG calls on both
// tag versions, on an mp3agic tag (mp3agic's ID3v2 extends its ID3v1).
package org.blinkenlights.jid3;

import com.mpatric.mp3agic.ID3v1;

public class ID3Tag {
	public final ID3v1 tag;

	protected ID3Tag(ID3v1 tag) {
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
