/*
 * One emoji entry; SettingModel's collection methods treat mUrl as its identity.
 */
package x.hook.qqemoji.model;

public class EmojiModel {
    public String mUrl;
    public String mTitle;
}
