package pro.ixnolix.colesacom;

/**
 * One entry of the navigation drawer. MainActivity keeps a list of them and builds no drawer yet.
 */
public class DrawerItem {
}
