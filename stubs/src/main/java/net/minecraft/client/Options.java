// Stand-in for Minecraft (see README): only what the mod calls, plain behaviour.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** One client's options: camera, fov, hidden GUI and the vanilla key mappings. */
public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, 87, "key.categories.movement", false);
    public final KeyMapping f_92086_ = new KeyMapping("key.left", InputConstants.Type.KEYSYM, 65, "key.categories.movement", false);
    public final KeyMapping f_92087_ = new KeyMapping("key.back", InputConstants.Type.KEYSYM, 83, "key.categories.movement", false);
    public final KeyMapping f_92088_ = new KeyMapping("key.right", InputConstants.Type.KEYSYM, 68, "key.categories.movement", false);
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, "key.categories.movement", false);
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, "key.categories.movement", false);
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, 341, "key.categories.movement", false);
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay", false);
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay", false);
    public final KeyMapping[] f_92056_ = new KeyMapping[9];
    /** This client's vanilla mappings (keyMappings). */
    public final java.util.List<KeyMapping> f_92059_ = new java.util.ArrayList<>();
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    /**
     * Always starts from these fixed defaults and reads no saved options, unlike the game's
     * Options, which is given the game directory and loads its options file.
     */
    public Options() {
        for (int i = 0; i < 9; i++) f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.Type.KEYSYM, 49 + i, "key.categories.inventory", false);
        // Only these nine mappings and the nine hotbar ones are listed; the game's options hold
        // many more, such as inventory, chat and screenshot.
        java.util.Collections.addAll(f_92059_, f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_, f_92095_, f_92096_);
        java.util.Collections.addAll(f_92059_, f_92056_);
    }

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        cameraType = type;
    }

    public OptionInstance<Integer> m_231837_() {
        return fov;
    }
}
