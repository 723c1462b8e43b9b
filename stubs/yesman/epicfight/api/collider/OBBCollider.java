// Stand-in for Epic Fight (yesman.epicfight.api.collider.OBBCollider): one box on a joint (half sizes and
// center in the joint's space), placed at the tick's time.
package yesman.epicfight.api.collider;

public class OBBCollider extends MultiOBBCollider {
    public OBBCollider(double sizeX, double sizeY, double sizeZ, double centerX, double centerY, double centerZ) {
        super(1, sizeX, sizeY, sizeZ, centerX, centerY, centerZ);
    }
}
