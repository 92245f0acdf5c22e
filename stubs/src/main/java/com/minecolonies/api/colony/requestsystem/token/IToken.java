// Stand-in for MineColonies' request token.
package com.minecolonies.api.colony.requestsystem.token;

import java.util.UUID;

public record IToken<T>(UUID getIdentifier) {
}
