// Stand-in for the supernova emoji library. Not the real library.
package hani.momanii.supernova_emoji_library.a;

/** Called when the emoji panel is closed. */
public interface g {
	void a();
}
