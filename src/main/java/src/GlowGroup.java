package src;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

public final class GlowGroup extends Group //group contains three duplicates of the mesh
{
	private Node[] copies = null;
	
	/**
	 * These arrays are static, so each new GlowGroup resets them and updateOffsets moves every
	 * instance together. It needs a constructor to have run first.
	 */
	private static int[] zOffsets = null;
	private static float[] depthScale;
	private static float[] xyScale;
	
	public GlowGroup(Mesh glowMesh, int color)
	{
		this.copies = new Mesh[3];
		
		GlowGroup.zOffsets = new int[3];
		
		//---modify the appearance of the mesh passed in---
		
		Appearance app = (Appearance) glowMesh.getAppearance(0).duplicate();
		
		CompositingMode compMode = new CompositingMode();
		compMode.setAlphaThreshold(0.5f); //fragments with alpha below 0.5 are discarded
		compMode.setBlending(CompositingMode.ALPHA);
		
		app.setCompositingMode(compMode);
		
		Material material = new Material();

		material.setColor(Material.AMBIENT, color);
		
		app.setMaterial(material);

		glowMesh.setAppearance(0, app);
		
		//---create a glow trail and add it to the object---
		
		for (int i = 0; i < 3; i++)
		{
			// Integer division gives starting offsets of 0, -41 and -83.
			GlowGroup.zOffsets[i] = -125 * i / 3; //we apply evenly spaced offsets to the depth of each of the 3 copies
			this.copies[i] = (Mesh) glowMesh.duplicate(); //make a simple duplicate, not a deep copy
			this.addChild(this.copies[i]); //we add one copy at a time
		}
		
		//internal scale, offset, rotation buffers
		GlowGroup.depthScale = new float[3];
		GlowGroup.xyScale      = new float[3];
		//we update them so that they are set as soon as possible
		updateOffsets();
		applyTransforms();
	}

	public static void updateOffsets() //we will move the offsets from 0 down to -125 and then repeat
	{
		for (int i = 0; i < 3; i++)
		{
			// Each offset moves 5 units per call and wraps to 0 after reaching -125, which takes
			// 25 calls.
			if (GlowGroup.zOffsets[i] > -125)
				GlowGroup.zOffsets[i] -= 5;
			else //offset reached the lowest point, now we reset it to 0
				GlowGroup.zOffsets[i] = 0;

			// An offset of 0 gives depth 0 and xy 0.8. An offset of -125 gives depth 20 and xy 0,
			// so the farthest copy shrinks to nothing.
			depthScale[i] = (zOffsets[i] / -125.0f);
			xyScale[i] = ((1.0f - depthScale[i]) / 1.25f);
			depthScale[i] *= 20.0f;
		}
	}
	
	public final void applyTransforms() //applies the current scales and offsets to the copies
	{
		for (int i = 0; i < 3; i++)
		{
			this.copies[i].setScale(xyScale[i], xyScale[i], depthScale[i]);
			this.copies[i].setTranslation(0.0f, 0.0f, zOffsets[i]);
		}
	}
	
}
