// Stand-in for the server API: the stand-in has no world, so a location holds nothing.
package org.bukkit;

public final class Location {
}
