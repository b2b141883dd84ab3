/*
 * Draws models built by SimpleObjLoader into a VertexConsumer, emitting each triangle as a
 * four-vertex quad that repeats its third corner, so triangle 2 sends slots 6, 7, 8, 8. The
 * centered overloads rotate by -90 degrees, offset by the negated pivot and optionally scale on
 * the PoseStack, then draw through drawModelNew, drawMeshNew and emit. renderPart and
 * drawModelAsQuads skip the pivot and rotation and go through drawMeshLegacy, which maps (x, y, z)
 * to (x*s, z*s, -y*s), so (1, 2, 3) with s of 2 becomes (2, 6, -4). Every vertex is white, carries
 * its triangle's first-corner normal, and swaps an overlay of 0 for OverlayTexture.f_118083_.
 */
package com.welbevo.shukakureborn.common.objloader;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Holds only static drawing helpers, and the private constructor keeps it from being instantiated.
 * In the legacy path normals are remapped like positions, to (nx, nz, -ny), but are never
 * multiplied by s.
 */
public final class ObjRenderUtil{private ObjRenderUtil(){}

//pivot centered render (quad)
public static void renderPivotCentered(SimpleObjLoader.Model m,PoseStack ps,MultiBufferSource buf,ResourceLocation tex,boolean cutoutIfAlphaBlocky,int light,int overlay,float uniformScale){ RenderType type=cutoutIfAlphaBlocky?RenderType.m_110458_(tex):RenderType.m_110446_(tex);VertexConsumer vc=buf.m_6299_(type); renderPivotCentered(m,ps,vc,light,overlay,uniformScale); }
/**
 * Draws nothing when the model is null or has no parts. The first and last calls on ps bracket the
 * rotation, pivot offset and scale applied here, and the offset moves the bounding-box centre
 * computed by the loader onto the origin. A scale of exactly 1 skips the scale step. The buffer
 * overload above picks one of two render types for the same texture from cutoutIfAlphaBlocky and
 * fetches the consumer from buf, so both overloads end here. renderRawCentered repeats these steps
 * without the rotation.
 */
public static void renderPivotCentered(SimpleObjLoader.Model m,PoseStack ps,VertexConsumer vc,int light,int overlay,float uniformScale){ if(m==null||m.parts.isEmpty()) return;ps.m_85836_();ps.m_252781_(Axis.f_252529_.m_252977_(-90f));ps.m_85837_(-m.pivot.f_82479_,-m.pivot.f_82480_,-m.pivot.f_82481_);if(uniformScale!=1f) ps.m_85841_(uniformScale,uniformScale,uniformScale);Matrix4f pose=ps.m_85850_().m_252922_();Matrix3f nmat=ps.m_85850_().m_252943_();drawModelNew(m,pose,nmat,vc,light,overlay);ps.m_85849_();
}

//render raw (no mc matching) pivot centered (quad)
public static void renderRawCentered(SimpleObjLoader.Model m,PoseStack ps,VertexConsumer vc,int light,int overlay,float uniformScale){ if(m==null||m.parts.isEmpty()) return;ps.m_85836_();ps.m_85837_(-m.pivot.f_82479_,-m.pivot.f_82480_,-m.pivot.f_82481_);if(uniformScale!=1f) ps.m_85841_(uniformScale,uniformScale,uniformScale);Matrix4f pose=ps.m_85850_().m_252922_();Matrix3f nmat=ps.m_85850_().m_252943_();drawModelNew(m,pose,nmat,vc,light,overlay);ps.m_85849_();
}

//legacy quad-based render
@Deprecated public static void drawModelAsQuads(SimpleObjLoader.Model m,Matrix4f pose,Matrix3f nmat,VertexConsumer vc,int light,int overlay,float s){ if(m==null||m.parts==null||m.parts.isEmpty()) return;for(ObjMesh mesh:m.parts.values()){ if(mesh==null||mesh.triCount==0) continue;drawMeshLegacy(mesh,pose,nmat,vc,light,overlay,s);} }

//draw all parts (quad)
private static void drawModelNew(SimpleObjLoader.Model m,Matrix4f pose,Matrix3f nmat,VertexConsumer vc,int light,int overlay){ for(ObjMesh mesh:m.parts.values()){ if(mesh==null||mesh.triCount==0) continue;drawMeshNew(mesh,pose,nmat,vc,light,overlay);} } private static void drawMeshNew(ObjMesh m,Matrix4f pose,Matrix3f nmat,VertexConsumer vc,int light,int overlay){ for(int t=0;t<m.triCount;t++){ int i0=t*3,i1=i0+1,i2=i0+2;float x0=m.vx[i0],y0=m.vy[i0],z0=m.vz[i0];float x1=m.vx[i1],y1=m.vy[i1],z1=m.vz[i1];float x2=m.vx[i2],y2=m.vy[i2],z2=m.vz[i2];float u0=m.u[i0],v0=m.v[i0];float u1=m.u[i1],v1=m.v[i1];float u2=m.u[i2],v2=m.v[i2];float nx=m.nx[i0],ny=m.ny[i0],nz=m.nz[i0];emit(vc,pose,light,overlay,x0,y0,z0,u0,v0,nmat,nx,ny,nz);emit(vc,pose,light,overlay,x1,y1,z1,u1,v1,nmat,nx,ny,nz);emit(vc,pose,light,overlay,x2,y2,z2,u2,v2,nmat,nx,ny,nz);emit(vc,pose,light,overlay,x2,y2,z2,u2,v2,nmat,nx,ny,nz);} }

//legacy render (quad)
private static void drawMeshLegacy(ObjMesh m,Matrix4f pose,Matrix3f nmat,VertexConsumer vc,int light,int overlay,float s){ for(int t=0;t<m.triCount;t++){ int i0=t*3,i1=i0+1,i2=i0+2;float x0=m.vx[i0]*s,y0=m.vz[i0]*s,z0=-m.vy[i0]*s;float x1=m.vx[i1]*s,y1=m.vz[i1]*s,z1=-m.vy[i1]*s;float x2=m.vx[i2]*s,y2=m.vz[i2]*s,z2=-m.vy[i2]*s;float u0=m.u[i0],v0=m.v[i0];float u1=m.u[i1],v1=m.v[i1];float u2=m.u[i2],v2=m.v[i2];float nx=m.nx[i0],ny=m.nz[i0],nz=-m.ny[i0];emit(vc,pose,light,overlay,x0,y0,z0,u0,v0,nmat,nx,ny,nz);emit(vc,pose,light,overlay,x1,y1,z1,u1,v1,nmat,nx,ny,nz);emit(vc,pose,light,overlay,x2,y2,z2,u2,v2,nmat,nx,ny,nz);emit(vc,pose,light,overlay,x2,y2,z2,u2,v2,nmat,nx,ny,nz);} }

//render helper (quad)
private static void emit(VertexConsumer vc,Matrix4f pose,int light,int overlay,float x,float y,float z,float u,float v,Matrix3f nmat,float nx,float ny,float nz){ vc.m_252986_(pose,x,y,z).m_85950_(1f,1f,1f,1f).m_7421_(u,v).m_86008_(overlay==0?OverlayTexture.f_118083_:overlay).m_85969_(light).m_252939_(nmat,nx,ny,nz).m_5752_(); }

//render specific part (quad)
public static void renderPart(SimpleObjLoader.Model model,PoseStack ps,VertexConsumer vc,int light,int overlay,String partName){ if(model==null||model.parts==null) return; ObjMesh m=model.parts.get(partName.toLowerCase(Locale.ROOT).trim()); if(m==null||m.triCount==0) return; Matrix4f pose=ps.m_85850_().m_252922_(); Matrix3f nmat=ps.m_85850_().m_252943_(); drawMeshLegacy(m,pose,nmat,vc,light,overlay,1f); }
}
