/*
 * Registers ChallengeRenderer for Challenge models under the stream, detail and userActivity
 * purposes, as Descriptors pairing model class, renderer class and purpose, the same keys the
 * adapters' Registry lookup uses.
 */
package com.vmware.ixlerio.ui.challenge;

import com.vmware.socialcast.model.Challenge;
import com.vmware.socialcast.succubus.core.Descriptor;
import com.vmware.socialcast.succubus.core.Module;
import com.vmware.ixlerio.ui.challenge.renderers.ChallengeRenderer;

public class ChallengeRendererRegistry extends Module{
    @Override
    public void onRegister() {
        super.onRegister();
        descriptors.add(new Descriptor(Challenge.class,ChallengeRenderer.class,"stream"));
        descriptors.add(new Descriptor(Challenge.class,ChallengeRenderer.class,"detail"));
        descriptors.add(new Descriptor(Challenge.class,ChallengeRenderer.class,"userActivity"));
    }
}
