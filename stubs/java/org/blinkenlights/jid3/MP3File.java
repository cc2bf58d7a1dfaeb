// Replacement for jid3's MP3File (jid3 is served by no registry here), with just the members
// Down_Service.Edit_TAG calls. The reading and writing of the tags is handed on to mp3agic.
package org.blinkenlights.jid3;

import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.blinkenlights.jid3.v1.ID3V1Tag;
import org.blinkenlights.jid3.v2.ID3V2Tag;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MP3File {
	private final File file;
	private ID3V1Tag v1Tag;
	private ID3V2Tag v2Tag;

	public MP3File(File file) {
		this.file = file;
	}

	/** The file's ID3v1 tag, or a new empty one when it has none. */
	public ID3V1Tag getID3V1Tag() throws Exception {
		Mp3File mp3 = new Mp3File(file);
		return new ID3V1Tag(mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : new ID3v1Tag());
	}

	/** The file's ID3v2 tag, or a new empty one when it has none. */
	public ID3V2Tag getID3V2Tag() throws Exception {
		Mp3File mp3 = new Mp3File(file);
		return new ID3V2Tag(mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag());
	}

	public void setID3Tag(ID3V1Tag tag) {
		v1Tag = tag;
	}

	public void setID3Tag(ID3V2Tag tag) {
		v2Tag = tag;
	}

	/** Writes the tags set with setID3Tag into the file. */
	public void sync() throws Exception {
		Mp3File mp3 = new Mp3File(file);
		if (v1Tag != null)
			mp3.setId3v1Tag(v1Tag.tag);
		if (v2Tag != null)
			mp3.setId3v2Tag((ID3v2) v2Tag.tag);
		File tagged = new File(file.getPath() + ".tagged");
		mp3.save(tagged.getPath());
		Files.move(tagged.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
