package net.milkbowl.vault.permission;

/**
 * Stand-in for Vault's Permission service, which the stand-in server always registers. The plug-in
 * only looks it up; players' permissions come from server.yml.
 */
public class Permission {
}
