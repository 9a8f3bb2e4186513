/*
 * Declares a client-only Fabric entry point whose startup hook does no work.
 */
package torvania.cobbleapi.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class CobbleAPIClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
	}
}
