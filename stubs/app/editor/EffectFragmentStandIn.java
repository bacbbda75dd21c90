// Temporary stand-in for src/main/java/app/editor/EffectFragment.java (area E), which stays out of the
// build until area E completes it: only the two interfaces EffectFragment2 uses (GAPS mismatch 9), in a
// package-private class under another file name, since pom.xml's exclusion of EffectFragment.java
// matches every source root. Delete this file when EffectFragment.java leaves the exclusion list.
package app.editor;

class EffectFragment {
    public interface PageChangeListener { void onPageChanged(int page); }
    public interface EffectListener {}
}
