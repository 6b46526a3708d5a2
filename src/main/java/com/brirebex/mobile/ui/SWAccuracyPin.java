/*
 * Draws a filled, outlined ellipse sized to the node's width and height, using OpenGL ES 1.x
 * vertex arrays. draw builds a direct float buffer of points around the ellipse, saves four GL
 * enable flags and switches off any that are on, then draws the outline and the fill from the same
 * vertices. Afterwards it restores only the flags that were on. Both color fields must be set
 * before draw runs.
 */
package com.brirebex.mobile.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.types.CCColorF;
import org.cocos2d.types.CCPoint;

public class SWAccuracyPin extends CocosNode {
	private CCColorF fillColor;
	private CCColorF outlineColor;

	public void draw(GL10 gl) {		
		float xRadius = getWidth() / 2.0f;
		float yRadius = getHeight() / 2.0f;
		
		// The segment count is the mean radius, truncated: width 40 and height 20 give radii 20
		// and 10, so segs is 15 and each step is 2π/15 radians.
		int segs = (int)((xRadius + yRadius) / 2.0f);
		
		CCPoint center = CCPoint.make(getAnchorPointX(),getAnchorPointY());

		float coef = (float) (2.0f * Math.PI) / segs;
		float rads = 0;

		// Room for segs+1 perimeter points, plus the center point, at two floats of four bytes
		// each.
		ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect((segs+2) * 2 * 4);
		// GL reads the direct buffer as raw memory, so it must use the platform's native byte
		// order.
		vertexByteBuffer.order(ByteOrder.nativeOrder());

		FloatBuffer vertices = vertexByteBuffer.asFloatBuffer();
		float xx, yy;
		// The loop runs to i == segs, whose angle is 2π, so the last point repeats the first and
		// closes the loop.
		for (int i = 0; i <= segs; i++) {
			rads = i * coef;
			// Points are offset by the anchor point values, not by the node's position.
			xx = (float) (xRadius * Math.cos(rads) + center.x);
			yy = (float) (yRadius * Math.sin(rads) + center.y);

			vertices.put(i * 2, xx);
			vertices.put((i * 2) + 1, yy);
		}
		// center of circle
		vertices.put((segs + 1) * 2, center.x);
		vertices.put((segs + 1) * 2 + 1, center.y);

		((Buffer) vertices).position(0);
		
		int textureState;
		int lineSmoothState;
		int texCoordArrayState;
		int colorArrayState;
		int temp[] = new int[4];
		// Each query writes to its own slot of temp, so each saved flag stays separate.
		gl.glGetIntegerv(GL10.GL_TEXTURE_2D, temp, 0);
		textureState = temp[0];
		gl.glGetIntegerv(GL10.GL_LINE_SMOOTH, temp, 1);
		lineSmoothState = temp[1];
		gl.glGetIntegerv(GL10.GL_TEXTURE_COORD_ARRAY, temp,2);
		texCoordArrayState = temp[2];
		gl.glGetIntegerv(GL10.GL_COLOR_ARRAY, temp,3);
		colorArrayState  = temp[3];
		
		// Texturing and the per-vertex color and texcoord arrays are switched off so that the flat
		// glColor4f colors below apply.
		if (textureState == GL10.GL_TRUE) {
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (lineSmoothState == GL10.GL_TRUE) {
			gl.glDisable(GL10.GL_LINE_SMOOTH);
		}
		if (texCoordArrayState == GL10.GL_TRUE) {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		if (colorArrayState == GL10.GL_TRUE) {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// Draw outline
		gl.glColor4f(outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
		// The line width is set here and is not restored afterwards.
		gl.glLineWidth(2);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, segs+1);
		
		// Draw fill
		gl.glColor4f(fillColor.r, fillColor.g, fillColor.b, fillColor.a);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		// The fill is drawn after the outline with the same vertices, so it paints over the inner
		// half of the outline.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, segs+1);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		
		// Flags are re-enabled in reverse order, and only where they were on before.
		if (colorArrayState == GL10.GL_TRUE) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
		if (texCoordArrayState == GL10.GL_TRUE) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
		if (lineSmoothState == GL10.GL_TRUE) {
			gl.glEnable(GL10.GL_LINE_SMOOTH);
		}		
		if (textureState == GL10.GL_TRUE) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}

	public CCColorF getFillColor() {
		return fillColor;
	}

	public void setFillColor(CCColorF fillColor) {
		this.fillColor = fillColor;
	}

	public CCColorF getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(CCColorF outlineColor) {
		this.outlineColor = outlineColor;
	}
}
