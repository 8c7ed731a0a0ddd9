// Replacement of Brigadier written for this project's stand-in host (not Brigadier itself).
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> texts) {
}
