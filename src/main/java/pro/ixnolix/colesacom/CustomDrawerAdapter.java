package pro.ixnolix.colesacom;

/**
 * Adapter of the navigation drawer's DrawerItems. MainActivity keeps a field of this type and
 * builds no drawer yet.
 */
public class CustomDrawerAdapter {
}
